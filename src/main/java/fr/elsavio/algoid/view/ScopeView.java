/*
 * Renders a scope chain as table rows, each scope giving a title row followed by one indented row
 * per variable. displayScope clears the table, then recurses outward first, so outer scopes are
 * listed above inner ones. For an object scope that is its enclosing scope, then each parent, then
 * itself.
 */
package fr.elsavio.algoid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fr.elsavio.al.data.Identifiers;
import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.al.scope.NestedScope;
import fr.elsavio.al.scope.ObjectScope;
import fr.elsavio.al.scope.Scope;
import fr.elsavio.algoid.R;

public class ScopeView extends TableLayout {

    public ScopeView(Context context) {
        super(context);
        initialize(context);
    }

    public ScopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
        // The field initializer has already set the dark gray default, so it is kept when index 0
        // of the scope styleable is absent.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.scope);
        titleColor = a.getColor(0, titleColor);
        a.recycle();
    }

    private int titleColor = Color.DKGRAY;

    private void initialize(Context context) {

    }

    public synchronized void displayScope(Scope scope) {
        clear();
        if (scope != null) {
            displayScopeRec(scope);
        }
    }

    public void clear() {
        removeAllViews();
    }

    /**
     * Scopes that are neither object nor nested scopes have no recursion and add only their own
     * rows.
     */
    private void displayScopeRec(Scope scope) {
        if (scope instanceof ObjectScope) {
            ObjectScope os = (ObjectScope) scope;
            displayScopeRec(os.getEnclosing());
            for (ObjectScope parent : os.getParents()) {
                displayScopeRec(parent);
            }
        } else if (scope instanceof NestedScope){
            displayScopeRec(((NestedScope) scope).getEnclosing());
        }
        addScope(scope);
    }

    private synchronized void addCellText(TableRow t, String text) {
        TextView tv = new TextView(getContext());
        tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        tv.setText(text);
        t.addView(tv);
    }

    private static int colorSetAlpha(int col, int alpha){
        return Color.argb(alpha, Color.red(col), Color.green(col), Color.blue(col));
    }

    private synchronized void addScope(Scope scope) {
        TableRow tr = new TableRow(getContext());
        tr.setPadding(5, 0, 5, 0);
        // Alpha 50 of 255 makes the title band translucent; resetting the alpha each call gives
        // every title the same shade.
        titleColor = colorSetAlpha(titleColor, 50);
        tr.setBackgroundColor(titleColor);
        String text = scope.getName().replace("#", " - ");
        addCellText(tr, text);
        addView(tr);

        for (Integer id : scope.variables.keySet()) {
            String name = Identifiers.valueOf(id);
            MutableVariant var = scope.getVariables().get(id);
            addVariable(name, var);
        }
    }

    private synchronized void addVariable(String name, MutableVariant var) {
        TableRow tr = new TableRow(getContext());
        tr.setPadding(25, 0, 5, 0);
        // Builds text like x (number) = 3, dropping the assignment part when the value prints as
        // empty.
        String text = name + " (" + var.getType().toString().toLowerCase() + ")";
        if (!"".equals(var.toString())) {
            text += " = " + var.toString();
        }
        addCellText(tr, text);
        addView(tr);
    }

}
