package com.zallarix.statisticscollectorlib.upload.task;

/**
 * What a Task leaves behind when it has run.
 */
public class TaskResult {
}
