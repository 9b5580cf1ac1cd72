// Stand-in for the game engine (LayaNative): keeps and logs the scripts handed to it, in order; runs none.
package eldetia.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConchJNI {
    // Every script received, in order, for the app's side to read.
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static void RunJS(String script) {
        scripts.add(script);
        Log.d("ConchJNI", "RunJS " + script);
    }
}
