/*
 * Static helpers with no state and no required call order. Several map an index of 1, 2 or 3 (1 or
 * 2 for the version) to ZIP or AES numbers, and throw NullPointerException through throw null for
 * any other value. The rest build strings, create or link Throwables reflectively, or log with the
 * last argument as the tag and the first as the message prefix.
 */
package util;

import android.util.Log;

import com.alibaba.fastjson.asm.MethodWriter;
import com.alibaba.fastjson.parser.JSONLexerBase;

import org.xmlpull.v1.XmlPullParser;
import io.sentry.android.core.SentryLogcatAdapter;

public abstract class CommonUtils {
	// Attaches exception2 to exception as a suppressed exception, looked up reflectively
	public static void suppressException(Throwable exception, Throwable exception2) {
		try {
			Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(exception, exception2);
		} catch (Exception e) {
		}
	}

	public static String concat(String s, String t2) {
		return s + t2;
	}

	/**
	 * Index 1, 2 and 3 give 0, 8 and 99. Anything else, including 0, throws NullPointerException.
	 */
	public static int zipCompressionMethod(int compressionMethod) {
		if (compressionMethod == 1)
			return 0;
		if (compressionMethod == 2)
			return 8;
		if (compressionMethod == 3)
			return 99;
		throw null;
	}

	public static int getAesKeyLength(int keyLengthIndex) {
		if (keyLengthIndex == 1)
			return 16;
		if (keyLengthIndex == 2)
			return 24;
		if (keyLengthIndex == 3)
			return 32;
		throw null;
	}

	public static int getAesKeyStrength(int keyStrengthIndex) {
		if (keyStrengthIndex == 1)
			return 16;
		if (keyStrengthIndex == 2)
			return 24;
		if (keyStrengthIndex == 3)
			return 32;
		throw null;
	}

	public static int aesStrengthCode(int keyLengthIndex) {
		if (keyLengthIndex == 1)
			return 1;
		if (keyLengthIndex == 2)
			return 2;
		if (keyLengthIndex == 3)
			return 3;
		throw null;
	}

	/**
	 * Each salt length is half the key length for the same index. Index 1 gives 8 against 16, and
	 * index 3 gives 16 against 32.
	 */
	public static int aesSaltLength(int keyLengthIndex) {
		if (keyLengthIndex == 1)
			return 8;
		if (keyLengthIndex == 2)
			return 12;
		if (keyLengthIndex == 3)
			return 16;
		throw null;
	}

	public static int toVersionNumber(int versionEnum) {
		if (versionEnum == 1)
			return 1;
		if (versionEnum == 2)
			return 2;
		throw null;
	}

	/**
	 * The three ints are summed before indexing, so (2, 3, 1) reads lexer.charAt(6).
	 */
	public static char charAtOffset(int offsetA, int offsetB, int index, JSONLexerBase lexer) {
		return lexer.charAt(offsetA + offsetB + index);
	}

	/**
	 * If the (String, Throwable) constructor cannot be reached or invoked, the fallback keeps the
	 * message but drops cause.
	 */
	public static AssertionError newAssertionError(String message, AssertionError cause) {
		try {
			return (AssertionError) AssertionError.class.getDeclaredConstructor(String.class, Throwable.class).newInstance(message, cause);
		} catch (Exception e) {
			return new AssertionError(message);
		}
	}

	public static String concatInt(String s1, int s2) {
		return new StringBuilder(s1).append(s2).toString();
	}

	public static String concatObject(String s1, Object s2) {
		return new StringBuilder(s1).append(s2).toString();
	}

	/**
	 * The first argument comes first in the result, whatever the parameter names suggest:
	 * appendString("a", "b") returns "ab".
	 */
	public static String appendString(String appended, String prefix) {
		return new StringBuilder(appended).append(prefix).toString();
	}

	public static String concat3(String bridgePrefix, String bridgeName, String eventName) {
		return new StringBuilder(bridgePrefix).append(bridgeName).append(eventName).toString();
	}

	/**
	 * Mutates builder, so key and value stay appended afterward. The returned string is the
	 * builder's whole content, not only the pair.
	 */
	public static String appendPair(StringBuilder builder, String key, String value) {
		builder.append(key);
		builder.append(value);
		return builder.toString();
	}

	public static String appendTagName(XmlPullParser parser, StringBuilder builder) {
		builder.append(parser.getName());
		return builder.toString();
	}

	public static StringBuilder visitMethodInsnNewBuilder(MethodWriter methodWriter, int opcode, String owner, String name, String desc) {
		methodWriter.visitMethodInsn(opcode, owner, name, desc);
		return new StringBuilder();
	}

	public static StringBuilder newBuilderWith(String initial) {
		return new StringBuilder().append(initial);
	}


	public static StringBuilder joinBuilder(String prefix, String target, String suffix) {
		return new StringBuilder(prefix).append(target).append(suffix);
	}

	public static void throwIfNotNull(Object value) {
		if (value != null) {
			throw new ClassCastException();
		}
	}

	/**
	 * bridgeName becomes the logcat tag. tag is only the message prefix, and it is followed by the
	 * exception's toString.
	 */
	public static void logSentryError(String tag, Exception exception, String bridgeName) {
		SentryLogcatAdapter.e(bridgeName, new StringBuilder(tag).append(exception).toString());
	}

	public static void logDebug(String tag, String msg, String bridgeName) {
		Log.d(bridgeName, new StringBuilder(tag).append(msg).toString());
	}

	public static void logSentryErrorThrowable(String tag, Throwable throwable, String bridgeName) {
		SentryLogcatAdapter.e(bridgeName, new StringBuilder(tag).append(throwable).toString());
	}

	/**
	 * The content stays appended to sb after logging, so repeated calls on one builder log ever
	 * longer text.
	 */
	public static void appendAndLog(StringBuilder sb, String content, String bridgeName) {
		sb.append(content);
		Log.d(bridgeName, sb.toString());
	}
}
