/*
 * Holds fixed API base URLs, picks a host name from the debug server environment setting, and
 * pulls a host or a dotted-number address out of URL text with regular expressions. All methods
 * are static and share no state.
 */
package com.selnotec.main.misc;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.misc.config.DebugSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiUrlHelper
{
	public static final String[] serverUrls = {
			"http://pan.cloud.example/API",
			"http://203.0.113.10:88/API",
			"http://203.0.113.11:88/API",
			"http://203.0.113.12:88/API"
	};

	@Nullable
	public static String getPanHost()
	{
		// Only the settings 3 and 4 select other hosts, and every other value falls to the
		// default, so this method never returns null.
		switch (DebugSettings.serverEnv){
			case 3:
				return "pana.corp.example";
			case 4:
				return "panb.corp.example";
			default:
				return "pan.cloud.example";
		}
	}

	@Nullable
	public static String extractApiHost(@Nullable String panHost)
	{
		if(TextUtils.isEmpty(panHost))
			return null;

		Pattern compile = Pattern.compile("https?://([\\s\\S]+?)/API", Pattern.CASE_INSENSITIVE);
		Matcher matcher = compile.matcher(panHost);
		return matcher.find() ? matcher.group(1) : null;
	}

	@Nullable
	public static String extractIp(@Nullable String text)
	{
		if(TextUtils.isEmpty(text))
			return null;;

		// Returns the first run of four dot-separated digit groups, with its optional ":port". The
		// digit runs are not range-checked, so any digits match.
		Pattern compile = Pattern.compile("(\\d+\\.){3}\\d+(:\\d+)?", Pattern.CASE_INSENSITIVE);
		Matcher matcher = compile.matcher(text);
		return matcher.find() ? matcher.group() : null;
	}
}
