/*
 * Applies String.format to pFormatExpression using only the first argCount arguments.
 */
package app.text

object StringFormatter {
    @JvmStatic
    fun formatMessage(args: Array<out Any?>, argCount: Int, pFormatExpression: String, pMessage: String): String =
            pFormatExpression.format(*args.copyOf(argCount))
}
