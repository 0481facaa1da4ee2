/*
 * Runs a script-defined Android activity. The static fields are set before the activity launches,
 * and onCreate wraps the activity as a script object and passes it to the stored create function
 * as its first argument. If that call throws, the activity closes and the exception is rethrown
 * from a task posted to the interpreter. Stopping the activity stops the interpreter's execution.
 */
package fr.elsavio.algoid.language;

import android.app.Activity;
import android.os.Bundle;

import fr.elsavio.al.data.FunctionInstance;
import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.data.ObjectInstance;
import fr.elsavio.al.libs.Reflexion;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.algoid.thread.InterpreterThread;

/**
 * A {@code Activity} used to run Android-enabled algogol programs. <br />
 * This activity connects android lifecycle methods
 * to the corresponding algogol function.
 */
public class ALActivityAdapter extends Activity {
    /**
     * These are static, so every instance of this activity shares them, and they must be set
     * before the activity starts.
     */
    public static String title = "";
    public static InterpreterThread interpreter = null;
    public static RuntimeContext context = null;
    public static FunctionInstance create = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);

        ObjectInstance activity = Reflexion.buildObject(
                context,
                getClass(),
                this
        );

        if (context != null && create != null) {
            try {
                MutableVariant returnValue = new MutableVariant();
                ALAndroid.setOptionalParameter(create, 0, new MutableVariant(activity));
                ALAndroid.callFunction(context, create, returnValue);
            } catch (final RuntimeException ex) {
                finish();
                // The exception is rethrown inside the posted task, so it surfaces where the
                // interpreter runs that task rather than in this lifecycle callback.
                interpreter.postTask(new Runnable() {
                    @Override
                    public void run() {
                        throw ex;
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        interpreter.getActivity().stopExecution();
    }
}
