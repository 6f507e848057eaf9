/*
 * Routes leveled log messages to logback once configure has loaded a generated XML configuration.
 * Before that, or after a failed configure, messages go to android.util.Log under the tag
 * im_client. The static configured flag holds that state, and formatMessage prefixes the tag the
 * same way for both paths.
 */
package com.selnotec.main.misc;

import android.util.Log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.io.ByteArrayInputStream;

import org.slf4j.LoggerFactory;

/**
 * Logs through logback once configured, otherwise through android.util.Log.
 */
class LogHelper {

	private static boolean configured = false;

	/**
	 * dirPath is joined to the file name with no separator added, so it needs a trailing slash.
	 * For example, "/data/logs/" yields files named like /data/logs/log_yyyy-MM-dd.log, rolled
	 * daily with ten kept.
	 */
	public static void  configure(String  dirPath)
	{
		String configString =
				"<configuration>\n" +
						"<property name=\"DIR_PATH\" value=\"" + dirPath + "\"/>\n" +

						"<appender name=\"STDOUT\" class=\"ch.qos.logback.core.ConsoleAppender\">" +
						"<encoder>\n" +
						"<pattern>%d{MM-dd HH:mm:ss.SSS} [%thread] %-1level %logger{36} : %msg%n</pattern>\n" +
						"</encoder>\n" +
						"</appender>\n" +

						"<appender name=\"FILES\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">" +
						"<rollingPolicy class=\"ch.qos.logback.core.rolling.TimeBasedRollingPolicy\">\n" +
						"<fileNamePattern>${DIR_PATH}log_%d{yyyy-MM-dd}.log</fileNamePattern>\n" +
						"<maxHistory>10</maxHistory>\n" +
						"</rollingPolicy>\n" +
						"<encoder>\n" +
						"<pattern>%d{MM-dd HH:mm:ss.SSS} %X{processID} %.-1level %msg%n</pattern>\n" +
						"</encoder>\n" +
						"</appender>\n" +

						"<root level=\"trace\"> <appender-ref ref=\"FILES\" /> </root>\n" +
						"</configuration>";

			try {
				LoggerContext loggerContext = (LoggerContext)LoggerFactory.getILoggerFactory();
				// reset drops any earlier configuration, so calling configure again replaces it
				// instead of adding appenders.
				loggerContext.reset();
				JoranConfigurator jc = new JoranConfigurator();
				jc.setContext(loggerContext);
				jc.doConfigure(new ByteArrayInputStream(configString.getBytes()));
			} catch (Exception exp) {
				exp.printStackTrace();
				// Leaves the flag false, so every later call falls back to Log.
				configured = false;
				return;
			}

			configured = true;
	}

	private static String formatMessage(String tag, String msg)
	{
		// An empty tag yields the message alone; otherwise the result is "tag : msg".
		return tag.length() == 0 ? msg : (tag + " : " + msg);
	}

	/**
	 * All four methods follow the same pattern: info, debug, warn and error map to the matching
	 * logback level, or to Log.i, Log.d, Log.w and Log.e.
	 */
	public static void  info2(String tag, String msg)
	{
		if (configured) {
			org.slf4j.Logger logger = LoggerFactory.getLogger("");
			logger.info(formatMessage(tag, msg));
		}
		else
		{
			Log.i("im_client", formatMessage(tag, msg));
		}
	}

	public static void  debug2(String  tag, String  msg)
	{
		if (configured) {
			org.slf4j.Logger logger = LoggerFactory.getLogger("");
			logger.debug(formatMessage(tag, msg));
		}
		else
		{
			Log.d("im_client", formatMessage(tag, msg));
		}
	}

	public static void  warn2(String  tag, String  msg)
	{
		if (configured) {
			org.slf4j.Logger logger = LoggerFactory.getLogger("");
			logger.warn(formatMessage(tag, msg));
		}
		else
		{
			Log.w("im_client", formatMessage(tag, msg));
		}
	}

	public static void  error2(String  tag, String  msg)
	{
		if (configured) {
			org.slf4j.Logger logger = LoggerFactory.getLogger("");
			logger.error(formatMessage(tag, msg));
		}
		else
		{
			Log.e("im_client", formatMessage(tag, msg));
		}
	}
}
