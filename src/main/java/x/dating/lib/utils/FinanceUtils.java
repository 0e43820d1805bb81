package x.dating.lib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinanceUtils {

    /**
     * The amount in a formatted price, found with the regex format: the first match is read as a
     * number. A comma is a thousands separator when a dot follows it or three digits end the
     * match ("1,299.99", "1,299"); otherwise it is the decimal point ("29,99"). 0 when nothing
     * matches.
     */
    public static float findPrice(String price, String format) {
        Matcher matcher = Pattern.compile(format).matcher(price);
        if (!matcher.find()) {
            return 0;
        }
        String number = matcher.group();
        int comma = number.indexOf(',');
        if (comma != -1) {
            if (number.indexOf('.', comma) != -1 || number.length() - number.lastIndexOf(',') - 1 == 3) {
                number = number.replace(",", "");
            } else {
                number = number.replace(".", "").replace(',', '.');
            }
        }
        return Float.parseFloat(number);
    }
}
