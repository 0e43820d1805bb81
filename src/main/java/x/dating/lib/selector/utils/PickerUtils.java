/*
 * Loads key/value pairs for pickers from a JSON file in the app assets and converts between
 * bit-flag totals and bit indexes. getData and getDataList read the whole asset into one string,
 * then loadData or loadDataList parse it, with getValue optionally turning each text into a string
 * resource lookup. Both loaders expect an array of two-element arrays, where element 0 is the
 * shown text and element 1 the key. The static helpers treat index n as the flag 2^n and sum flags
 * into a total.
 */
package x.dating.lib.selector.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XVUtils;

public class PickerUtils {
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile PickerUtils mInstance;
    private Context mContext;

    public static PickerUtils getInstance() {
        if (mInstance == null) {
            synchronized (PickerUtils.class) {
                if (mInstance == null) {
                    mInstance = new PickerUtils();
                }
            }
        }
        return mInstance;
    }

    public LinkedHashMap<String, String> getData(Context context, String fileName, boolean isFromResource) {
        try {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to a short-lived context.
            mContext = context.getApplicationContext();
            return loadData(readFileFromAssets(mContext, fileName), isFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LinkedHashMap<>();
    }

    /**
     * Example: [["Male","1"],["Female","2"]] gives {"1"="Male","2"="Female"}; a repeated key
     * overwrites its value but keeps its first position, and a JSONException part way returns the
     * pairs parsed so far.
     */
    public LinkedHashMap<String, String> loadData(String data, boolean isFromResource) {
        LinkedHashMap<String, String> itemMap = new LinkedHashMap<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            JSONArray item;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                item = (JSONArray) jsonArray.get(i);
                String value = getValue(item.getString(0), isFromResource);
                // Pairs whose text resolves to empty, such as a resource name with no match, are
                // dropped.
                if (!TextUtils.isEmpty(value)) {
                    itemMap.put(item.getString(1), value);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return itemMap;
    }

    public List<Map.Entry<String, String>> getDataList(Context context, String fileName, boolean isFromResource) {
        List<Map.Entry<String, String>> entryList;
        try {
            mContext = context.getApplicationContext();
            entryList = loadDataList(readFileFromAssets(mContext, fileName), isFromResource);
        } catch (Exception e) {
            entryList = new ArrayList<>();
            e.printStackTrace();
        }
        return entryList;
    }

    public List<Map.Entry<String, String>> loadDataList(String data, boolean isFromResource) {
        // Stays null if the outer JSONArray cannot be parsed, so this method and getDataList can
        // then return null.
        List<Map.Entry<String, String>> entryList = null;
        try {
            final JSONArray jsonArray = new JSONArray(data);
            entryList = new ArrayList<>(jsonArray.length());
            Map<String, String> item = new HashMap<>();
            JSONArray vals;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                vals = (JSONArray) jsonArray.get(i);
                String value = getValue(vals.getString(0), isFromResource);
                if (!TextUtils.isEmpty(value)) {
                    // One HashMap holds a single pair at a time so its entry can be taken as a
                    // Map.Entry and then cleared; unlike loadData, repeated keys here stay as
                    // separate entries.
                    item.put(vals.getString(1), value);
                    entryList.add(item.entrySet().iterator().next());//把对应的数据添加到集合中
                    item.clear();
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return entryList;
    }

    private String getValue(String originStr, boolean isFromResource) {
        if (isFromResource) {
            int resId = XVUtils.getResId(originStr, "string");
            // Ids not above 0x7F000000 are treated as not found and yield an empty string.
            return resId > 0x7F000000 ? XVUtils.getString(resId) : "";
        }
        return originStr;
    }

    private String readFileFromAssets(Context context, String filename) {
        String string = "";
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(context.getResources()
                    .getAssets().open(filename));
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            // Lines are joined with no separator, so the JSON must not depend on line breaks; on a
            // read error the text read so far is returned.
            while ((line = bufferedReader.readLine()) != null)
                string += line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
                if (inputStreamReader != null)
                    inputStreamReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    /**
     * 根据某项的keys的下标计算这一项可利用keysTotal值
     */
    public static int keyIndex2Total(int index) {
        // Turns a bit index into its flag value, e.g. index 3 gives 8.
        return (int) Math.pow(2, index);
    }

    /**
     * 根据某项的keys的下标计算这一项可利用keysTotal值
     */
    public static int keyIndex2Total(String index) {
        // Empty or non-numeric text gives 0, which adds no flag.
        if (!TextUtils.isEmpty(index) && StringUtils.isNumeric(index))
            return (int) Math.pow(2, Integer.parseInt(index));
        return 0;
    }

    /**
     * 根据某项的keys的下标组计算这一项可利用keysTotal值
     */
    public static int keysIndexArray2Total(String[] index) {
        if (index != null && index.length > 0) {
            int itemTotal = 0;
            for (String i : index) {
                // Non-numeric entries are skipped; e.g. {"0","2"} gives 1 + 4 = 5, and a repeated
                // index is added twice.
                if (!TextUtils.isEmpty(i) && StringUtils.isNumeric(i))
                    itemTotal += (int) Math.pow(2, Integer.parseInt(i));
            }
            return itemTotal;
        }
        return 0;
    }

    /**
     * 根据某项的keys的下标组计算这一项可利用keysTotal值
     */
    public static int keysIndexArray2Total(int[] index) {
        if (index != null && index.length > 0) {
            int itemTotal = 0;
            for (int i : index) {
                itemTotal += (int) Math.pow(2, i);
            }
            return itemTotal;
        }
        return 0;
    }

    /**
     * 根据默认的值计算出该项的默认下标
     * 将字符串以","分割再考虑
     */
    public static String[] keysStr2Index(String keysDefStr) {
        String[] keysStr = keysDefStr.split(",");
        String[] indexs = new String[keysStr.length];
        int i = 0;
        for (String key : keysStr) {
            if (StringUtils.isNumeric(key)) {
                // Takes the base-2 logarithm cut to an int, e.g. "1,4" gives {"0","2"}; skipped
                // non-numeric parts leave trailing null slots because the array is sized to all
                // parts.
                indexs[i] = "" + (int) (Math.log(Integer.parseInt(key)) / Math.log(2));
                i++;
            }
        }
        return indexs;
    }

    /**
     * 根据默认的值计算出该项的默认下标
     */
    public static int keyStr2Index(String keyStr) {
        // Only the first comma-separated value is used, e.g. "4,8" gives 2; non-numeric text gives
        // -1.
        if (keyStr.contains(",")) {
            keyStr = keyStr.split(",")[0];
        }
        return !StringUtils.isNumeric(keyStr) ? -1 : (int) (Math.log(Integer.parseInt(keyStr)) / Math.log(2));
    }
}
