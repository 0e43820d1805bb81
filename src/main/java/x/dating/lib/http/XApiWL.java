/*
 * Holds the process-wide list of request paths that are sent without a login token and that skip
 * the forced sign-in redirect; HttpUtils and XCallBack read it.
 */
package x.dating.lib.http;

import java.util.ArrayList;
import java.util.List;

public class XApiWL {
    private static volatile XApiWL mInstance;

    //URI路径分隔符
    public static final String URI_PATH_SEP = "/";

    private List<String> whiteList;//接口白名单

    public XApiWL() {
        whiteList = new ArrayList<>();
    }

    public static XApiWL getInstance() {
        if (mInstance == null) {
            synchronized (XApiWL.class) {
                if (mInstance == null) {
                    mInstance = new XApiWL();
                }
            }
        }
        return mInstance;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    /**
     * Replaces rather than appends, since each call clears the list first; a name like "login" is
     * stored as "/login" so it matches OkHttp's encoded path.
     */
    public void addWhiteList(String... mWhite){
        whiteList.clear();
        for (String s : mWhite) {
            if(!s.startsWith(URI_PATH_SEP)){
                s = URI_PATH_SEP + s;
            }
            whiteList.add(s);
        }
    }
}
