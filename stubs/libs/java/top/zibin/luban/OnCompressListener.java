// Stand-in for Luban (top.zibin.luban), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package top.zibin.luban;

import java.io.File;

/**
 * Progress of Luban.launch(), called on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
