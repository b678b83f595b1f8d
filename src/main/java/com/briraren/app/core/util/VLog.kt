/*
 * Writes formatted messages to Android's logcat through a set of static entry points, each of
 * which calls one private log method. That method fills printf-style placeholders from the
 * arguments, or appends the arguments when formatting does not change the text. It tags the entry
 * with the file and method of the first stack frame outside this class. It adds a throwable's
 * stack trace, or only an UnknownHostException message, and splits text longer than MAX_LOG_LENGTH
 * into several logcat entries.
 */
package com.briraren.app.core.util

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.util.IllegalFormatException
import java.util.Locale

/**
 * Pairs a logcat priority with the content to write; an instance exists only inside one log call,
 * where isLogClass is reached through it.
 */
internal class VLog private constructor(
    val priority: Int,
    val content: LogContent
) {
    data class LogContent(
        val message: String? = null,
        val args: List<Any?>? = null,
        val throwable: Throwable? = null,
        val withStackTrace: Boolean = false // log stack trace ?
    ) {
        // null entries of the argument array are dropped
        constructor(
            message: String?,
            throwable: Throwable? = null,
            argArray: Array<out Any?> = arrayOf(),
            withStackTrace: Boolean = false
        ) : this(message, argArray.filterNotNull(), throwable, withStackTrace)
    }

    companion object {
        /**
         * Inside the companion, javaClass is the companion's own class, so this is the class name
         * its stack frames carry.
         */
        private val companionClassName = javaClass.name
        /**
         * The companion's declaring class is VLog itself, so frames from either class can be
         * recognised as logging code.
         */
        private val logClassName = javaClass.declaringClass?.name ?: ""
        /**
         * Messages longer than this many characters are split into several logcat entries.
         */
        private const val MAX_LOG_LENGTH = 3800

        /**
         * log debug message
         * @param message
         * @param args optionally used to be written to log message
         */
        fun debug(message: String? = null, vararg args: Any?) {
            log(Log.DEBUG, message = message, args = args)
        }

        /**
         * log verbose message
         * @param message
         * @param args optionally used to be written to log message
         */
        fun verbose(message: String? = null, vararg args: Any?) {
            log(Log.VERBOSE, message = message, args = args)
        }

        /**
         * log error message
         * @param message
         * @param args optionally used to be written to log message
         */
        fun error(message: String? = null, vararg args: Any?) {
            log(Log.ERROR, message = message, args = args)
        }

        /**
         * log error message
         * @param throwable error object
         * @param message
         * @param args optionally used to be written to log message
         */
        fun errorWithThrowable(throwable: Throwable?, message: String? = null, vararg args: Any?) {
            log(Log.ERROR, throwable = throwable, message = message, args = args)
        }

        // Short and older names that callers across the app use for the same levels.
        fun info(message: String? = null, vararg args: Any?) = log(Log.INFO, message = message, args = args)
        fun i(message: String? = null, vararg args: Any?) = log(Log.INFO, message = message, args = args)
        fun warn(message: String? = null, vararg args: Any?) = log(Log.WARN, message = message, args = args)
        fun d(message: String? = null, vararg args: Any?) = log(Log.DEBUG, message = message, args = args)
        /**
         * With no message the formatted text is empty, so the entry reads "method (#line):  : "
         * followed by the trace.
         */
        fun d(throwable: Throwable?) = log(Log.DEBUG, throwable = throwable, args = arrayOf())
        fun e(message: String? = null, vararg args: Any?) = log(Log.ERROR, message = message, args = args)
        fun log(message: String?, throwable: Throwable? = null) = log(Log.DEBUG, throwable = throwable, message = message, args = arrayOf())
        fun logDebug(message: String?, vararg args: Any?) = log(Log.DEBUG, message = message, args = args)
        fun logMessage(message: String?) = log(Log.INFO, message = message, args = arrayOf())
        fun logWarning(message: String?) = log(Log.WARN, message = message, args = arrayOf())
        fun logError(throwable: Throwable?) = log(Log.ERROR, throwable = throwable, args = arrayOf())
        fun logThrowable(throwable: Throwable?) = log(Log.ERROR, throwable = throwable, args = arrayOf())
        fun logException(throwable: Throwable?) = log(Log.ERROR, throwable = throwable, args = arrayOf())
        /**
         * Unlike the other aliases, this one lets the caller choose the priority, which is passed
         * straight to Log.println.
         */
        fun println(priority: Int, throwable: Throwable?, message: String?) = log(priority, throwable = throwable, message = message, args = arrayOf())


        /**
         * main log method
         * @param priority log priority
         * @param message log message
         * @param args used to be written to log message
         * @param throwable error object
         * @see Log
         */
        private fun log(
            priority: Int,
            throwable: Throwable? = null,
            message: String? = null,
            args: Array<out Any?>
        ) {
            // Because null arguments are dropped while the content is built, a null argument
            // shifts later ones to lower positions, both for formatting and in the arg# suffix.
            val vlog = VLog(
                priority,
                LogContent(
                    message = message,
                    throwable = throwable,
                    argArray = args
                )
            )

            val content: LogContent = vlog.content
            var msg: String? = content.message
            // Formatting runs only when there is a message and at least one non-null argument;
            // otherwise the message is logged as given.
            if(msg != null && (content.args?.isNotEmpty() == true)) {
                try {
                    // Example: "%d items" with 3 gives "3 items". A mismatched specifier throws
                    // IllegalFormatException, which leaves msg unchanged.
                    msg = String.format(Locale.US, msg, *content.args.toTypedArray<Any?>())
                } catch (ignored: IllegalFormatException) {
                }

                // If the message is unchanged, formatting either failed or had nothing to replace,
                // so the arguments are appended instead: "loaded" with 5 becomes "loaded
                // arg#0='5'".
                if(msg == vlog.content.message) {
                    val argStrings = StringBuilder(msg!!)
                    content.args.forEachIndexed { idx, arg ->
                        argStrings.append(" arg#$idx='$arg'")
                    }

                    msg = argStrings.toString()
                }
            }
            // A null message is logged as empty text.
            val formattedMessage = msg ?: ""


            // These defaults stay when no frame outside VLog is found; a frame without a file name
            // keeps NO_TAG as the tag.
            var tag = "NO_TAG"
            var method = ""
            // Frame 0 is this log method itself, so the first frame whose class is neither VLog
            // nor its companion is the caller. Its file name becomes the tag, and its method and
            // line become the prefix, e.g. "onCreate (#42):".
            Throwable().stackTrace.firstOrNull { !vlog.isLogClass(it.className) }?.let {
                tag = it.fileName ?: tag
                method = String.format("%s (#%s):", it.methodName, it.lineNumber)
            }

            // additional information: throwable & stack trace
            val logMessage = if(throwable != null) {
                // The cause chain is followed until an UnknownHostException turns up. If one does,
                // only its message is logged; otherwise the full stack trace of the original
                // throwable is printed into a string.
                val optionalThrowable = throwable.let { rawThrowable ->
                    var throwable: Throwable? = rawThrowable

                    // check if we got am UnknownHostException among possible exception causes
                    while (throwable != null && throwable !is UnknownHostException) {
                        throwable = throwable.cause
                    }

                    return@let if (throwable != null) {
                        (throwable as UnknownHostException).message
                    } else {
                        val stringWriter = StringWriter()
                        rawThrowable.printStackTrace(PrintWriter(stringWriter))
                        stringWriter.toString()
                    }
                }

                "$method $formattedMessage: $optionalThrowable"
            } else {
                "$method $formattedMessage"
            }

            // desired to log longer messages into logcat
            if(logMessage.length > MAX_LOG_LENGTH) {
                val stringLength = logMessage.length
                // Example: an 8000-character message gives 8000 / 3800 + 1 = 3 chunks, covering
                // 0–3800, 3800–7600 and 7600–8000, with the last chunk cut at the message end.
                val chunksCount: Int = stringLength / MAX_LOG_LENGTH + 1
                var i = 0
                while (i < chunksCount) {
                    val max: Int = MAX_LOG_LENGTH * (i + 1)
                    if(max >= logMessage.length) {
                        Log.println(priority, tag, logMessage.substring(MAX_LOG_LENGTH * i, logMessage.length))
                    } else {
                        Log.println(priority, tag, logMessage.substring(MAX_LOG_LENGTH * i, max))
                    }

                    i++
                }
            } else {
                Log.println(priority, tag, logMessage)
            }

            // get StackTrace of log call
            if(content.withStackTrace) {
                val stackElements: Array<StackTraceElement> = Throwable().stackTrace
                val writer = StringBuilder()

                var count: Int = 0

                stackElements.forEach {
                    if (vlog.isLogClass(it.className)) return@forEach
                    writer.setLength(0)

                    if(count > 0) {
                        repeat(count) {
                            writer.append("  ")
                        }

                        writer.append("⌊ ")
                    }

                    writer.append(it.className)
                        .append(".")
                        .append(it.methodName)
                        .append("(#")
                        .append(it.lineNumber)
                        .append(")")

                    Log.println(vlog.priority, tag, writer.toString()) // just directly write to log
                    count++

                    if(count > 4) {
                        return
                    }
                }
            }
        }
    }

    /** check if given class name is VLog or its companion class */
    fun isLogClass(className: String?): Boolean {
        // Matches both names resolved in the companion, so frames from the companion's methods and
        // from VLog itself are both treated as logging code.
        return className == companionClassName || className == logClassName
    }
}
