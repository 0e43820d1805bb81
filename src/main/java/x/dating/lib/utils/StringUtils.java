/*
 * Static string helpers for number parsing, validation with regular expressions, text cleanup and
 * formatting. Each method works alone on its argument, except deleteUselessEnter, which passes its
 * output to solveBlankSpace. Those two share the maxConsecutive limit. Several methods answer
 * empty input by returning it unchanged, or by returning 0 or false, instead of failing.
 */
package x.dating.lib.utils;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {
    /**
     * Compiled once and reused by isNumeric; matches() requires the whole string to be ASCII
     * digits.
     */
    private static Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");

    public static int toInt(String str) {
        // Blank or all-whitespace input parses as "0", so the result is 0.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
            str = "0";
        }
        int result = 0;
        try {
            // The string is not trimmed, so input such as " 5" fails to parse and falls through to
            // 0, as any non-numeric text does.
            result = Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unboxes and maps null to 0.
     */
    public static int toInt(Integer integer) {
        return integer == null ? 0 : integer;
    }


    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim());
    }


    /**
     * 格式化字符串
     *
     * @param source
     * @param args
     * @return
     */
    public static String format(String source, Object... args) {
        int index = 0;
        for (Object arg : args) {
            // Each argument replaces every "{i}" placeholder that matches its position, so
            // format("{0} of {1}", 3, 5) gives "3 of 5".
            source = source.replace("{" + index + "}", arg.toString());
            index++;
        }
        return source;
    }


    /**
     * 去掉(G)、(O)
     *
     * @param liveName
     * @return
     */
    public static String liveWithNoParenthese(String liveName) {
        if (TextUtils.isEmpty(liveName)) {
            return liveName;
        }
        // Removes only the first "(G)" and the first "(O)", then collapses whitespace runs to one
        // space: "Sam (G) (O)" becomes "Sam  " and then "Sam ".
        return liveName.replaceFirst("\\((G)\\)", "").replaceFirst("\\((O)\\)", "").replaceAll("\\s{2,}", " ");
    }

    /**
     * 验证邮箱格式
     *
     * @param email
     * @return
     */
    public static boolean emailFormat(String email) {
        Pattern p = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        // The pattern is anchored at both ends, so find() still needs the whole string to match.
        return p.matcher(email).find();
    }

    /**
     * 验证用户名格式
     *
     * @param username
     * @return
     */
    public static boolean usernameFormat(String username) {
        // Accepts six or more characters with no whitespace anywhere.
        Pattern p = Pattern.compile("^\\S{6,}$");
        return p.matcher(username).find();
    }

    /**
     * 验证密码格式
     *
     * @param password
     * @return
     */
    public static boolean passwordFormat(String password) {
        Pattern p = Pattern.compile("^\\S{6,}$");
        return p.matcher(password).find();
    }

    /**
     * 过滤所有的特殊字符
     *
     * @param str
     * @return
     * @throws java.util.regex.PatternSyntaxException
     */
    public static String StringFilterNumAndChar(String str) throws PatternSyntaxException {
        // 只允许字母、数字、下划线
        String regEx = "[^a-zA-Z0-9_]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Keeps only ASCII letters, digits and underscores; "a-b c!" becomes "abc".
        return m.replaceAll("").trim();
    }

    /**
     * 过滤空格
     *
     * @param str
     * @return
     * @throws java.util.regex.PatternSyntaxException
     */
    public static String StringFilterNameSpace(String str) throws PatternSyntaxException {
        String regEx = "[ ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    public static String firstLowcase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String fistChar = str.substring(0, 1);
        // Only an ASCII letter first character is changed; digits or non-Latin letters return the
        // string as is.
        if (isChar(fistChar)) {
            return fistChar.toLowerCase() + str.substring(1);
        } else {
            return str;
        }
    }

    public static String firstUpperCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String fistChar = str.substring(0, 1);
        if (isChar(fistChar)) {
            return fistChar.toUpperCase() + str.substring(1);
        } else {
            return str;
        }
    }

    /**
     * 判断字符是否是英文
     *
     * @param str
     * @return
     */
    public static boolean isChar(String str) {
        // Looks only at the first character; an empty string would throw here.
        char c = str.charAt(0);
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    public static String catBirthdayText(int year, int month, int day, String formatStr) {
        // 设置日期输出的格式
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d");
        String dateString = null;
        try {
            // The default SimpleDateFormat is lenient, so out-of-range parts roll over instead of
            // failing.
            Date date = df.parse(year + "-" + month + "-" + day);
            formatStr = TextUtils.isEmpty(formatStr) ? "MMM d, yyyy" : formatStr;
            // Locale.ENGLISH fixes month names, so (1990, 2, 5) with no format gives "Feb 5,
            // 1990". A ParseException leaves the result null.
            dateString = new SimpleDateFormat(formatStr, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Matcher isNum = NUMBER_PATTERN.matcher(str);
        // Signs and decimal points fail, so "-1" and "1.5" return false.
        return isNum.matches();
    }

    /**
     * 验证是否是double类型
     *
     * @param str
     * @return
     */
    public static boolean isDouble(String str) {
        // Needs at least one leading digit and allows a trailing dot: "3." and "+3.25" match, but
        // ".5" does not.
        Pattern pattern = Pattern.compile("([+\\-]?[0-9]+[\\.]?[\\d]*)");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 过滤默认头像地址
     *
     * @param avatar
     * @return
     */
    public static String filterDefaultAvatarOfUrl(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return avatar;
        }
        if (!URLUtil.isValidUrl(avatar)) {
            return avatar;
        }

        // A URL ending in "/" has no file name, so it is kept.
        if (avatar.lastIndexOf("/") >= avatar.length() - 1) {
            return avatar;
        }
        String urlVal = avatar.substring(avatar.lastIndexOf("/") + 1, avatar.length());
        String[] val = urlVal.split("\\.");
        // The name must contain a dot to be checked; ".../man_144_144.png" returns null, but a
        // name with no extension is kept.
        if (val != null && val.length > 1) {
            urlVal = val[0];
            if ("woman_144_144".equals(urlVal) || "man_144_144".equals(urlVal)) {
                avatar = null;
            }
        }
        return avatar;
    }

    /**
     * Read by both deleteUselessEnter and solveBlankSpace, so changing it changes both passes.
     */
    private static int maxConsecutive = 2;

    /**
     * 功能=去除连续N个以上的换行符
     *
     * @param args 传入字符串
     * @return 返回字符串
     */
    public static String deleteUselessEnter(String args) {
        if (TextUtils.isEmpty(args)) {
            return args;
        }
        char[] ch = args.toCharArray();
        StringBuilder sd = new StringBuilder();
        boolean isEnter = false;
        int enterNum = 0;
        for (char c : ch) {
            if (c == '\n') {
                if (!isEnter) {
                    sd.append(c);
                    enterNum++;
                    // Once the limit is reached, further newlines in the same run are dropped;
                    // "a\n\n\n\nb" becomes "a\n\nb".
                    if (enterNum >= maxConsecutive) {
                        isEnter = true;
                    }
                }
            } else {
                sd.append(c);
                isEnter = false;
                enterNum = 0;
            }
        }
        return solveBlankSpace(sd);

    }

    /**
     * 功能=合并连续的空白行
     *
     * @param sd
     * @return 返回去除首尾空白后的字符串
     */
    private static String solveBlankSpace(StringBuilder sd) {
        // The -1 limit keeps trailing empty pieces, so final blank lines still count in the loop.
        String[] str = sd.toString().split("\n", -1);
        StringBuilder resault = new StringBuilder();
        boolean isEnter = false;
        int enterNum = 0;
        for (int i = 0; i < str.length; i++) {
            if (TextUtils.isEmpty(str[i].trim())) {
                if (!isEnter) {
                    resault.append('\n');
                    enterNum++;
                    // With maxConsecutive at 2 this fires after one blank line, so a run of
                    // whitespace-only lines becomes one empty line.
                    if (enterNum >= maxConsecutive - 1) {
                        isEnter = true;
                    }
                }
            } else {
                // Each kept line is written back with a newline, and the final trim removes the
                // one left at the end.
                resault.append(str[i] + '\n');
                isEnter = false;
                enterNum = 0;
            }
        }

        return resault.toString().trim();
    }

    /**
     * 将连续2个及以上的换行符(可夹带空白行)替换为2个换行符
     *
     * @param context
     * @return
     */
    public static String beautyUserInput(String context) {
        if (TextUtils.isEmpty(context)) {
            return "";
        }
        // Only runs that hold at least one blank or whitespace-only line are changed; a single
        // line break is kept as is.
        String result = context.replaceAll("(\r?\n(\\s*\r?\n)+)", "\r\n\r\n");
        return result;
    }

    /**
     * 将"inUpperCase"转换成in_upper_case
     *
     * @param str
     * @return
     */
    public static String splitByUpperCase(String str) {
        // The split happens before each uppercase letter except at the start, so "inUpperCase"
        // gives in, Upper and Case, which are joined as "in_upper_case".
        String[] strings = str.split("(?<!^)(?=[A-Z])");
        String result = "";
        for (int i = 0; i < strings.length; i++) {
            result += strings[i].toLowerCase() + "_";
        }
        return result.substring(0, result.length() - 1);

    }

    /**
     * 填充字符串
     * 填充字符串，在str前面填充fill字符，长度为length
     *
     * @param s      源字符串
     * @param fill   填充字符
     * @param length 长度
     * @return
     */
    public static String fillStr(String s, String fill, int length) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // The loop runs length minus the original length times, so fillStr("7", "0", 3) gives
        // "007". A multi-character fill can make the result longer than length.
        for (int i = s.length(); i < length; i++) {
            s = fill + s;
        }
        return s;
    }

}
