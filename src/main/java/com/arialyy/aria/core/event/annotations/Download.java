/*
 * Declares method annotations that mark download-event callbacks, one nested annotation per event.
 * The events are pre-processing, task pre-processing, resume, start, stop, cancel, fail, complete,
 * running progress, the deprecated no-breakpoint-support event, and waiting for scheduling. Each
 * takes a String array value with a default. Like the outer annotation, each is retained in class
 * files but not at runtime. They are therefore read during annotation processing or from bytecode,
 * never through reflection.
 */
package com.arialyy.aria.core.event.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CLASS retention keeps the annotation out of runtime reflection, so a method's tag is visible
 * only to build-time processing.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Download {

    /**
     * 下载预处理
     */
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onPre {
        /**
         * A method annotated without arguments gets an array holding one element, not an empty
         * array.
         */
        String[] value() default { "" };
    }

    /**
     * 任务预处理
     */
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskPre {
        String[] value() default { "" };
    }

    /**
     * 下载恢复
     */
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskResume {
        String[] value() default { "" };
    }

    /**
     * 启动任务
     */
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskStart {
        String[] value() default { "" };
    }

    /**
     * 停止任务
     */
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskStop {
        String[] value() default { "" };
    }

    /**
     * 取消任务
     */
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskCancel {
        String[] value() default { "" };
    }

    /**
     * 下载失败
     */
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskFail {
        String[] value() default { "" };
    }

    /**
     * 任务完成
     */
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskComplete {
        String[] value() default { "" };
    }

    /**
     * 任务执行中，用于刷新任务进度
     */
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onTaskRunning {
        /**
         * Marks the callback used to refresh progress while a task is running, so it can fire
         * repeatedly for one task.
         */
        String[] value() default { "" };
    }

    /**
     * 不支持断点下载
     */
    @Deprecated
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onNoSupportBreakPoint {
        /**
         * Deprecated but still declared with the same element and default as the other events.
         */
        String[] value() default { "" };
    }

    /**
     * 任务等待调度
     */
    @Retention(RetentionPolicy.CLASS) @Target(ElementType.METHOD) @interface onWait {
        String[] value() default { "" };
    }
}
