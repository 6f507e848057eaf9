/*
 * Holds the state of one netdisk transfer task: identity, paths, sizes, kind, phase, progress and
 * status codes. It also has helpers that encode and decode those codes as "key&value&flag"
 * strings. Most setters only store a value, but setState rewrites the current code, setCancelable
 * may reset progress and save, and setSubPhase resets the speed text. Saving and deleting go
 * through the service's object manager and its enterprise background. TaskComparator orders tasks
 * and file items.
 */
package com.selnotec.main.objects.other;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.viewData.FileItem;

import java.io.File;

public class TaskInfo {
	/**
	 * Orders by kind rank ascending (-1, 2, 1, any other kind, then 0), then by count descending,
	 * then by bytes ascending. A null sorts after a non-null.
	 */
	public static class TaskComparator {
		private static int compareRanks(int a, int b) {
			return kindRank(a) - kindRank(b);
		}

		private static int compareLongs(long a, long b) {
			long diff = identityLong(a) - identityLong(b);
			if (diff == 0) {
				return 0;
			}
			return diff < 0 ? -1 : 1;
		}

		// lower rank sorts first
		private static int kindRank(int kind) {
			switch (kind) {
				case -1:
					return 0;
				case 2:
					return 1;
				case 1:
					return 2;
				case 0:
					return 4;
				default:
					return 3;
			}
		}

		private static long identityLong(long value) {
			return value;
		}

		/**
		 * The arguments are subtracted in reverse order, so larger values sort first.
		 */
		private static int reverseDiff(int a, int b) {
			return b - a;
		}

		private static int compareTaskInfo(TaskInfo a, TaskInfo b) {
			if (a == null || b == null) {
				if (a == null && b != null) {
					return 1;
				}
				if (a != null && b == null) {
					return -1;
				}
				return 0;
			}
			// Example: for two kind 0 tasks with retry counts 3 and 1, the result is 1-3 = -2, so
			// the task with 3 retries comes first. Equal retry counts fall back to progressBytes.
			int kind = compareRanks(a.kind, b.kind);
			if (kind == 0) {
				kind = reverseDiff(a.retryCount, b.retryCount);
				if (kind == 0) {
					kind = compareLongs(a.progressBytes, b.progressBytes);
				}
			}
			return kind;
		}

		public static int compare(FileItem a, FileItem b) {
			if (a == null || b == null) {
				if (a == null && b != null) {
					return 1;
				}
				if (a != null && b == null) {
					return -1;
				}
				return 0;
			}
			// FileItems use the same ranking, with the folder flag in place of kind, count in
			// place of retries, and last modified time in place of bytes.
			int compared = compareRanks(a.getFolderFlag(), b.getFolderFlag());
			if (compared == 0) {
				compared = reverseDiff(a.getCount(), b.getCount());
				if (compared == 0) {
					compared = compareLongs(a.getLastModified(), b.getLastModified());
				}
			}
			return compared;
		}
	}
	private CoService service = null;
	private String taskId = "-1";
	private String savePath = "";
	private String fileName = "";
	private long fileSize = 0;
	private int kind = 0;
	private int resultCode = -1;
	private int mode = 0;
	private int retryCount = 0;
	private int errorCode = 0;
	private long progressBytes = 0;
	private int priority = 0;
	private int sortIndex = -1;
	private int state = 0;
	/**
	 * Status code in key&value&flag form, or "-1" when there is none. setCurrentCode moves the old
	 * value into previousCode.
	 */
	private String currentCode = "-1";
	private String previousCode = "-1";
	private boolean autoStart = false;
	private boolean paused = false;
	private boolean finished = false;
	private int sliceCount = 0;
	private int phase = 0;
	private int subPhase = -1;
	
	private boolean cancelable = false;
	private long startOffset = 0;
	private String localPath = null;
	private String tempPath = null;
	private String speedText = "";
	private int percent = 0;
	private int errorCount = 0;
	private int attempts = 0;
	private int weight = 0;
	private String label = "";
	private String url = null;
	private String refererUrl = null;

	private int order = -1;
	private boolean hidden = false;

	public TaskInfo(CoService cs, String id) {
		service = cs;
		taskId = id;
	}

	@Override
	public String toString() {
		return "["+taskId+","+fileName+": "+kind+","+mode+" / "+paused+","+finished+","+errorCode+" / "+currentCode+","+state+","+priority+","+sortIndex+" / "+phase+","+localPath+"]";
	}
	
	/**
	 * Example: encode(-2, -200, 0) gives "-2&-200&0", and decodeKind, decodeSize and decodeFlag
	 * read the three fields back.
	 */
	public static String encode(int key, long value, int flag) {
		return key+"&"+value+"&"+flag;
	}
	
	public static String encodeSizeOnly(long size) {
		return -4+"&"+size+"&"+1;
	}
	
	/**
	 * Splits on '&'. A code with too few fields or a non-numeric field throws, so "-1" works here
	 * but not in decodeSize or decodeFlag.
	 */
	public static int decodeKind(String code) {
		String[] appendix = code.split("&");
		return Integer.parseInt(appendix[0]);
	}
	
	public static long decodeSize(String code) {
		String[] appendix = code.split("&");
		return Long.parseLong(appendix[1]);
	}
	
	public static int decodeFlag(String code) {
		String[] appendix = code.split("&");
		return Integer.parseInt(appendix[2]);
	}
	
	public String getTaskId() {return taskId;}
	
	public void setSavePath(String path) {savePath = path;}
	
	public String getSavePath() {return savePath;}
	
	public void setFileName(String name) {fileName = name;}
	
	public String getFileName() {return fileName;}
	
	public void setFileSize(long s) {fileSize = s;}
	
	public long getFileSize() {return fileSize;}
	
	/**
	 * Any value other than 0, 1, 2 or -1 is stored as 0.
	 */
	public void setKind(int k) {kind = k == 0 || k == 1 || k == 2 || k == -1 ? k : 0;}
	
	public int getKind() {return kind;}
	
	public void setMode(int m) {mode = m;}
	
	public int getMode() {return mode;}

	public void setRetryCount(int c) {retryCount = c;}
	
	public int getRetryCount() {return retryCount;}
	
	public void setErrorCode(int c) {errorCode = c;}
	
	public int getErrorCode() {return errorCode;}
	
	public void setProgressBytes(long b) {progressBytes = b;}
	
	public long getProgressBytes() {return progressBytes;}
	
	public void setPriority(int p) {priority = p;}
	
	public int getPriority() {return priority;}
	
	public void setSortIndex(int index) {sortIndex = index;}
	
	public int getSortIndex() {return sortIndex;}
	
	public void setPaused(boolean b) {paused = b;}
	
	public boolean isPaused() {return paused;}
	
	public void setFinished(boolean b) {finished = b;}
	
	public boolean isFinished() {return finished;}
	
	public void setSliceCount(int c) {sliceCount = c;}
	
	public int getSliceCount() {return sliceCount;}
	
	public void setPhase(int p) {phase = p;}
	
	public int getPhase() {return phase;}
	
	/**
	 * Any sub-phase other than 1 sets the speed text to "0B/S".
	 */
	public void setSubPhase(int p) {
		subPhase = p;
		if (subPhase != 1) {
			updateSpeed(0, 0);
		}
	}
	
	public int getSubPhase() {return subPhase;}
	
	/**
	 * Only phases 2 and 8 may set the flag. Setting it true also resets progress while keeping the
	 * local file, which sets phase to 0, and then saves the task.
	 */
	public void setCancelable(boolean b) {
		if(phase != 2 && phase != 8) cancelable = false;
		else {
			cancelable = b;
			if(cancelable) {
				resetProgress(false);
				save();
			}
		}
	}
	
	public boolean isCancelable() {return cancelable;}
	
	public void setStartOffset(long offset) {startOffset = offset;}
	
	public long getStartOffset() {return startOffset;}
	
	public int getResultCode() {return resultCode;}
	
	public void setLocalPath(String lp) {localPath = lp;}
	
	public String getLocalPath() {return localPath;}
	
	/**
	 * time is taken as milliseconds: 2048 bytes over 500 ms is 4096 bytes per second, formatted by
	 * SizeUtils with a "/S" suffix. A zero or negative input gives "0B/S".
	 */
	public void updateSpeed(long delta, long time) {
		if (delta <= 0 || time <= 0) {
			speedText = "0B/S";
		} else {
			speedText = SizeUtils.formatSize((long)(delta / (time / 1000.0)), "0.00") + "/S";
		}
	}
	
	public String getSpeedText() {return speedText;}
	
	/**
	 * State -1 and state 0 also set the current code to fixed entries of STATUS_CODES, pushing the
	 * old code into previousCode. Other states leave the codes as they are.
	 */
	public void setState(int s) {
		state = s;
		if(state == -1) setCurrentCode("-3&-205&0");
		else if(state == 0)
			setCurrentCode("-2&-200&0");
	}
	
	public int getState() {return state;}
	
	public void setCurrentCode(String key) {previousCode = currentCode;currentCode = key;}
	
	public String getCurrentCode() {return currentCode;}
	
	public void saveCurrentAsPrevious() {previousCode = currentCode;}
	
	public String getPreviousCode() {return previousCode;}
	
	public void setUrl(String u) {url = u;}
	
	public String getUrl() {return url;}
	
	public void setRefererUrl(String url) {refererUrl = url;}
	
	public String getRefererUrl() {return refererUrl;}
	
	public void setPercent(int p) {percent = p;}
	
	/**
	 * Integer percent, truncated toward zero: 140 of 180 gives 77. A zero or negative value on
	 * either side gives 0.
	 */
	public void updatePercent(long current, long total) {
		if(total <= 0 || current <= 0) percent = 0;
		else
			percent = (int)(current*100L/total);
	}
	
	public int getPercent() {return percent;}
	
	public void setErrorCount(int c) {errorCount = c;}
	
	public int getErrorCount() {return errorCount;}
	
	public void setWeight(int w) {weight = w;}
	
	public int getWeight() {return weight;}
	
	public void setAttempts(int a) {attempts = a;}
	
	public int getAttempts() {return attempts;}
	
	public void setAutoStart(boolean flag) {autoStart = flag;}
	
	public boolean isAutoStart() {return autoStart;}
	
	public void setLabel(String l) {label = l;}
	
	public String getLabel() {return label;}

	public void setOrder(int newValue) {
		order = newValue;
	}

	public int getOrder() {
		return order;
	}

	public void setHidden(boolean newValue) {
		hidden = newValue;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Looks up the child ids under this task's id in the enterprise background's folder index,
	 * then fetches or creates a TaskInfo for each one.
	 */
	public UniqueList<TaskInfo> getChildTasks() {
		NetdiskListBackground b = service.getObjectManager().getEnterpriseBG();
		UniqueList<String> ids = b.getFolderIndex().getChildren(taskId);
		UniqueList<TaskInfo> tasks = new UniqueList<TaskInfo>();
		for(int i = 0; i < ids.size(); i++)
			tasks.add(b.getOrCreateEntry(ids.get(i)));
		return tasks;
	}
	
	public void setTempPath(String path) {tempPath = path;}
	
	public String getTempPath() {return tempPath;}
	
	/**
	 * Returns the task to phase 0 with no progress. The temp file is deleted whenever it is set,
	 * but the local file only when deleteLocalFile is true; localPath is cleared either way. Retry
	 * count, file size and codes are kept.
	 */
	public void resetProgress(boolean deleteLocalFile) {
		phase = 0;
		startOffset = 0;
		if(deleteLocalFile && !TextUtils.isEmpty(localPath))
			FileUtil.deleteFile(localPath);
		localPath = null;
		if(!TextUtils.isEmpty(tempPath)) {
			FileUtil.deleteFile(tempPath);
			tempPath = null;
		}
		speedText = "";
		percent = 0;
		errorCount = 0;
	}
	
	/**
	 * Writes the defaults directly, since going through setState(0) would set the current code to
	 * "-2&-200&0" instead.
	 */
	public void clearCodes() {
		state = 0;
		currentCode = "-1";
		previousCode = "-1";
	}
	
	/**
	 * Fills the task from a local file: kind 1 for an existing file that is not a regular file,
	 * such as a folder, otherwise 0. The size comes from File.length(). Retries and progress are
	 * cleared, and a null file leaves the task unchanged.
	 */
	public void loadFromFile(File file) {
		if(file == null) return;
		savePath = "";
		fileName = file.getName();
		label = fileName;
		fileSize = file.length();
		kind = file.exists() && !file.isFile() ? 1 : 0;
		retryCount = 0;
		sliceCount = 0;
		startOffset = 0;
		localPath = file.getAbsolutePath();
		tempPath = "";
		phase = 0;
	}
	
	//Called to save this task directly
	public void save() {
		service.getObjectManager().getEnterpriseBG().getSaveScheduler().scheduleSave(this);
	}

	//Called to delete this task
	public void remove() {
		service.getObjectManager().deleteNetdiskFile(taskId);
	}
	
	/**
	 * Fixed status codes in key&value&flag form. isSpecialCode tests a code against these and
	 * "-1".
	 */
	public static final String[] STATUS_CODES = new String[] {
		"-1&-100&0",	"-2&-101&0",	"-2&-102&0",	"-2&-103&0",
		"-2&-104&0",	"-2&-105&0",	"-2&-200&0",	"-2&-201&0",
		"-2&-202&0",	"-2&-203&0",	"-2&-204&0",	"-3&-205&0",
	};
	
	public int compareWith(TaskInfo b) {
		return TaskComparator.compareTaskInfo(this, b);
	}

	public static boolean isSpecialCode(String code) {
		if("-1".equals(code)) return true;
		for(int i = 0; i < STATUS_CODES.length; i++) {
			if(STATUS_CODES[i].equals(code)) return true;
		}
		return false;
	}
	
	/**
	 * Maps the five -2 codes to kinds 1 to 5 and anything else to 0. kindToCode is its inverse, so
	 * codeToKind(kindToCode(k)) returns k for every k from 0 to 5.
	 */
	public static int codeToKind(String temp) {
		if("-2&-101&0".equals(temp))
			return 4;
		if("-2&-102&0".equals(temp))
			return 1;
		if("-2&-103&0".equals(temp))
			return 2;
		if("-2&-104&0".equals(temp))
			return 3;
		if("-2&-105&0".equals(temp))
			return 5;
		return 0;
	}
	
	/**
	 * A name not known yet (the entry's details have not arrived) cannot be picked.
	 */
	public static boolean isReservedName(String name) {return TextUtils.isEmpty(name);}

	/**
	 * Sizes of -999 and below count as error markers.
	 */
	public static boolean isErrorSize(long value) {return value <= -999;}
	
	public static String kindToCode(int k) {
		switch(k) {
			case 4 :
				return "-2&-101&0";
			case 1 :
				return "-2&-102&0";
			case 2 :
				return "-2&-103&0";
			case 3 :
				return "-2&-104&0";
			case 5 :
				return "-2&-105&0";
			default:
				return "-1";
		}
	}
}
