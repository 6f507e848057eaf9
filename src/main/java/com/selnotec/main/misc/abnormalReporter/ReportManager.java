/*
 * Process-wide report hub. The constructor registers the two aggregators by their own type, and
 * one of the static init overloads, for the app or for the service, supplies the context, the
 * FileManager used to save reports and the ReportSink. Until init runs, initialized is false, and
 * the aggregators and ErrorReporter check it before reporting. updateState forwards a running flag
 * to start or stop, and stop resets the shared EventTimer and flushes the sink.
 */
package com.selnotec.main.misc.abnormalReporter;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.environment.AbnormalReporterPrefs;
import com.selnotec.main.misc.CrashReportInfo;
import com.selnotec.main.misc.abnormalReporter.aggregator.PlainTextReporter;
import com.selnotec.main.misc.abnormalReporter.aggregator.ReportAggregator;
import com.selnotec.main.misc.abnormalReporter.aggregator.TimedReporter;
import com.selnotec.main.misc.abnormalReporter.scheduler.FlushScheduler;
import com.selnotec.main.misc.abnormalReporter.scheduler.ReporterStub;
import com.selnotec.main.misc.abnormalReporter.scheduler.ReportSink;

import java.util.Hashtable;

public class ReportManager {
    private Context context;

    private ReportSink reporter;

	private static ReportManager instance = null;

	/**
	 * Package-private lazy singleton; the method is synchronized so concurrent first calls build
	 * only one instance.
	 */
	static synchronized ReportManager getInstance() {
		if (instance == null) {
			instance = new ReportManager();
		}
		return instance;
	}

    private boolean initialized = false;

    boolean isInitialized() {
        return initialized;
    }

    private FileManager processor;

	private Hashtable<Integer, ReportAggregator> handlers;

	/**
	 * Touching EventTimer here makes sure the timer singleton exists before any aggregator uses
	 * it. Handlers are keyed by getType(), so if two aggregators report the same type, the later
	 * put replaces the earlier one.
	 */
	private ReportManager() {
        context = null;
        reporter = null;
        processor = null;
        initialized = false;
		EventTimer.getInstance();
		handlers = new Hashtable<>();
		ReportAggregator handler = new PlainTextReporter(this);
		handlers.put(handler.getType(), handler);
		handler = new TimedReporter(this);
		handlers.put(handler.getType(), handler);
	}

	ReportAggregator getHandler(int category) {
		return handlers.get(category);
	}

	/**
	 * Sets the context, processor and sink together before raising the flag. A later init call
	 * replaces all three.
	 */
	private void initFromApp(MainApp app) {
        this.context = app;
		processor = app.getPathConfig();
		reporter = new ReporterStub(app);
        initialized = true;
	}

    private void initFromService(CoService service) {
        this.context = service;
        processor = service.getSettingsStore();
        reporter = new FlushScheduler(service);
        initialized = true;
    }

    /**
     * Preferences are resolved with the context stored by init, so call this only after init.
     */
    public String getConfig(int category, int key) {
        return AbnormalReporterPrefs.getInstance(context).getData(category, key);
    }

    public void setConfig(int category, int key, String value) {
        AbnormalReporterPrefs.getInstance(context).setData(category, key, value);
    }

	public void start() {

	}

	/**
	 * Wraps brief in a crash report via CrashReportInfo and saves it under category through the
	 * processor. The processor is null until init has run.
	 */
	public void report(int category, String brief) {
		String text = CrashReportInfo.buildCrashReportWithExtra(brief);
        processor.getUserDataManager().saveReport(processor, category, text);
	}

	private void stop() {
		EventTimer.getInstance().reset();
		reporter.flush();
	}

	public static void init(MainApp app) {
		ReportManager.getInstance().initFromApp(app);
	}

    public static void init(CoService service) {
        ReportManager.getInstance().initFromService(service);
    }

	/**
	 * Reads the static field instead of calling getInstance, so this never creates the manager,
	 * and it does nothing before init.
	 */
	public static void updateState(boolean running) {
        ReportManager reportManager = ReportManager.instance;
		if (reportManager != null && reportManager.isInitialized()) {
			if (running) {
                reportManager.start();
			} else {
                reportManager.stop();
			}
		}
	}
}
