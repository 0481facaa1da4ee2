/*
 * Runs the main editor screen of a small scripting-language IDE. It wires a source editor, a panel
 * flipper (help, tutorial, forum, run, debug, log and plugin panels), a sliding drawer and an
 * interpreter thread around a shared MainModel. The model holds the source, current file,
 * breakpoints, debug and step flags, and launch and version counters. The activity observes the
 * model, so each fireEvent pushes the model back into the editor through update, while a text
 * watcher writes every edit into the model. Running posts the editor text to the interpreter
 * thread and switches the buttons into a run state until a completion callback or an exception
 * listener returns to standby. The screen moves between three layout states by animating the split
 * between editor and flipper, and the model is serialized to a cache on pause and before each run.
 */
package fr.elsavio.algoid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.google.analytics.tracking.android.Analytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import fr.elsavio.al.exception.ALRuntimeException;
import fr.elsavio.al.syntax.ALTools;
import fr.elsavio.algoid.language.ALColorizer;
import fr.elsavio.algoid.language.ALFormatter;
import fr.elsavio.algoid.plugin.PluginLoader;
import fr.elsavio.algoid.thread.InterpreterThread;
import fr.elsavio.algoid.tools.AlgoidExceptionParser;
import fr.elsavio.algoid.tools.FileSystemManager;
import fr.elsavio.algoid.tools.UserInterfaceTools;
import fr.elsavio.algoid.tools.WebTools;
import fr.elsavio.algoid.tools.animation.AnimationListenerAdapter;
import fr.elsavio.algoid.tools.animation.WeightAnimation;
import fr.elsavio.algoid.view.Algo;
import fr.elsavio.algoid.view.CodeSnippets;
import fr.elsavio.algoid.view.FileManagerView;
import fr.elsavio.algoid.view.FlipperView;
import fr.elsavio.algoid.view.HelpView;
import fr.elsavio.algoid.view.Invit;
import fr.elsavio.algoid.view.LogView;
import fr.elsavio.algoid.view.ScopeView;
import fr.elsavio.algoid.view.ide.EditTextCaretacker;
import fr.elsavio.algoid.view.ide.SourceEditorTextView;
import fr.elsavio.algoid.view.ide.SyntaxColorizer;
import fr.elsavio.algoid.view.ide.SyntaxFormatter;
import fr.elsavio.jasi.exception.JASIException;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements Observer so that MainModel.fireEvent reaches update, the single path by which model
 * changes reach the editor.
 */
public class MainActivity extends Activity implements Observer {
	
	/**
	 * Duration handed to every WeightAnimation built in animateLayout.
	 */
	public static final int ANIMATION_DURATION = 250;
	/**
	 * Delay in milliseconds, passed to Handler.postDelayed, before setLayoutState starts its
	 * animation.
	 */
	public static final long LAYOUT_DELAY = 300;
	/**
	 * Null until onCreate, which either deserializes it from the cache or builds the default
	 * model; almost every other method assumes it is set.
	 */
	private MainModel model = null;
	
	private LinearLayout layout  = null;
	private View         ide     = null;
	private FlipperView  flipper = null;
	private Invit        invit   = null;
	private Algo         algo    = null;
	private ScopeView    scopeDebug       = null;
	private LogView      logCat  = null;
	private HelpView     browser = null;
	private HelpView     browser_tutorial = null;
	private HelpView     browser_forum = null;
	private View run   = null;
	private View debug = null;
	private View ast   = null;
	private View showPlugin = null;
	private View adSeparator = null;
	private View tools_edit  = null;
	private View bt_run  = null;
	private View bt_stop = null;
	private CodeSnippets codeSnippets = null;
	private SlidingDrawer views      = null;
	private SourceEditorTextView sourceEditor = null;
	private SyntaxFormatter formatter  = null;
	private SyntaxColorizer colorizer  = null;
	private EditTextCaretacker caretacker = null;
	private InputMethodManager softKeyboard = null;
	
	private InterpreterThread interpreterThread = null;
	
	private Display window = null;

	/**
	 * Remembers whether the last non-IDE layout was MIXED (true) or EXECUTION (false). It is left
	 * unchanged when switching to IDE, so restoreLayoutState can return there, and getAlgoHeight
	 * and getAlgoWidth halve their size only while it is true.
	 */
	private boolean isMixed     = true;
	/**
	 * True between setRunState and setStandByState; update and onBackPressed stop the program when
	 * it is set.
	 */
	private boolean isRunning   = false;
	/**
	 * The drawer button currently showing the selected background, reset to transparent by the
	 * next setManagerButtonHighlight.
	 */
	private ImageButton prevHightlightedView = null;
	/**
	 * Captured in onCreateOptionsMenu and null before that; the donate choice of the exit dialog
	 * uses it.
	 */
	private Menu menu = null;
	private MenuItem donate_menu = null; 
	
	/**
	 * While true, the end of each layout animation leaves the drawer's visibility alone, so
	 * hideSlidingMenu survives later layout changes.
	 */
	private boolean forceSlidingMenuHide = false;
	
	/**
	 * Starts as IDE; onCreate then picks IDE or MIXED according to orientation.
	 */
	private LayoutState layoutState = LayoutState.IDE;
	
    /**
     * The interpreter thread is created here because onCreate calls its createALContext to build
     * completion tokens. Plugins are loaded from the app plugin directory before onCreate, which
     * then asks the loader for their panels.
     */
    public MainActivity() {
        super();
        interpreterThread = new InterpreterThread(this);
        Logger.getLogger("").log(Level.SEVERE, "TEST\u00a0DE\u00a0LOG\u00a0!!!!");
        PluginLoader.getInstance().setPath(FileSystemManager.toAppPath(FileSystemManager.PLUGIN_PATH));
        PluginLoader.getInstance().loadPlugins();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The opt-out flag is set from Algoid.isAnalytics: when that returns false, analytics are
		// opted out for the app.
		GoogleAnalytics ga = GoogleAnalytics.getInstance(getApplicationContext());
			
		ga.requestAppOptOut(
	        new Analytics.AppOptOutCallback() {
	          @Override
	          public void reportAppOptOut(boolean optedOut) {
	            if (!optedOut) {
	              Log.w("GAV2", "Google analytics desactivated !");
	            }
	          }
	        });
		
		GoogleAnalytics.getInstance(this).setAppOptOut(!Algoid.isAnalytics());
		
		softKeyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Kept so isPortrait can compare the display's height and width at any time.
		window = getWindowManager().getDefaultDisplay();
	    setContentView(R.layout.main);
	    layout   = (LinearLayout) findViewById(R.id.layout);
	    ide      = findViewById(R.id.ide);
	    flipper  = (FlipperView) findViewById(R.id.flipper);
	    sourceEditor = (SourceEditorTextView) findViewById(R.id.sourceEditor);
	    browser  = (HelpView) findViewById(R.id.browser);
	    browser_tutorial  = (HelpView) findViewById(R.id.browserTutorial);
	    browser_forum  = (HelpView) findViewById(R.id.browserForum);
	    invit    = (Invit) findViewById(R.id.invit);
	    algo     = (Algo) findViewById(R.id.algo);
	    scopeDebug     = (ScopeView) findViewById(R.id.scopeDebug);
	    logCat   = (LogView) findViewById(R.id.logcat);
	    run      = findViewById(R.id.run);
	    debug    = findViewById(R.id.debug);
	    ast      = findViewById(R.id.ast);
	    showPlugin = findViewById(R.id.showplugin);
	    views = (SlidingDrawer) findViewById(R.id.views);
	    
	    // The three help views load their pages once at start; later clicks only reload them after
	    // a page error or jump to an anchor.
	    browser.loadUrl("http://www.codehelp.example/help.php?name=reference&mobile=true&url=" + getString(R.string.help_reference));
	    browser_tutorial.loadUrl("http://www.codehelp.example/help.php?name=tutorials&mobile=true&url=" + getString(R.string.help_tutorials));
	    browser_forum.loadUrl("http://www.codehelp.example/forum.php");
	    
	    // Plugin panels are added to both the flipper and the drawer, and showPluginButton enables
	    // the plugin button only when at least one panel was added.
	    PluginLoader.getInstance().loadAdditionalPanels(flipper, views);
	    showPluginButton();
	    
	    // The formatter doubles as the editor's tokenizer, and the colorizer gets both the
	    // formatter and the undo caretaker, so all three share the same editor.
	    formatter  = new ALFormatter(sourceEditor);
	    caretacker = new EditTextCaretacker(sourceEditor);
	    colorizer  = new ALColorizer(formatter, caretacker, this);
	    
	    sourceEditor.setTokenizer(formatter);
	    
	    // Completion entries are the names that ALTools reports for a fresh interpreter context,
	    // turned into an array for the autocomplete adapter.
	    String[] completionTokens = ALTools.getALObjects(interpreterThread.createALContext()).toArray(new String[]{});
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocompleteitem, completionTokens);
	    
	    sourceEditor.setAdapter(adapter);
	    
	    adSeparator = findViewById(R.id.adSeparator);
	    tools_edit  = findViewById(R.id.tools_edit);
	    bt_run = findViewById(R.id.bt_run);
	    bt_stop = findViewById(R.id.bt_stop);
	    
	    // \0 marks where the caret is placed after inserting the snippet
	    codeSnippets = (CodeSnippets) findViewById(R.id.snippets);
	    // For example, the "for" button inserts a full loop header with the caret left right after
	    // "i < ", ready for the bound.
	    codeSnippets.addSnippet("()", " (\0)", sourceEditor);
	    codeSnippets.addSnippet("{}", " {\n\0\n}\n", sourceEditor);
	    codeSnippets.addSnippet("[]", " [\0]", sourceEditor);
	    codeSnippets.addSnippet(",", ", \0", sourceEditor);
	    codeSnippets.addSnippet(";", ";\n", sourceEditor);
	    codeSnippets.addSnippet("=", " = \0", sourceEditor);
	    codeSnippets.addSnippet("\"\"", "\"\0\"", sourceEditor);
	    codeSnippets.addSnippet("/* */", "/*\n\0\n*/\n", sourceEditor);
	    codeSnippets.addSnippet("//", "// \0", sourceEditor);
	    codeSnippets.addSnippet("set", "set \0;\n", sourceEditor);
	    codeSnippets.addSnippet("if", "if (\0) {\n\n} else {\n\n}", sourceEditor);
	    codeSnippets.addSnippet("loop", "loop (\0) {\n\n}", sourceEditor);
	    codeSnippets.addSnippet("for", "for (set i = 0; i < \0; i++) {\n\n}", sourceEditor);
	    codeSnippets.addSnippet("while", "while (\0) {\n\n}", sourceEditor);
	    codeSnippets.addSnippet("do", "do {\n\n} until (\0)", sourceEditor);
	    codeSnippets.addSnippet("array", "array {\0}", sourceEditor);
	    codeSnippets.addSnippet("function", "function () {\n\0\n}", sourceEditor);
	    codeSnippets.addSnippet("new", "new \0", sourceEditor);
	    codeSnippets.addSnippet("clone", "set clone = function () {\nset o = new this;\nreturn o;\n};\n\0", sourceEditor);
	    codeSnippets.addSnippet("object", "object () {\n\0\n}", sourceEditor);
	    codeSnippets.addSnippet("this", "this\0", sourceEditor);
	    codeSnippets.addSnippet("supers", "supers [\0]", sourceEditor);
	    
	    Intent intent = getIntent();
	    Uri uri = intent.getData();
	    
	    // A null result means there is no usable cached model. Sample files are then recreated and
	    // the default model is used.
	    model = FileSystemManager.deserializeFromCash(this);
	    if (model == null) {
	    	createExampleFiles();
	    	model = FileSystemManager.getDefaultModel(this);
	    }
	    
	    // A text shared in by another app (ACTION_SEND with a type) is checked first and replaces
	    // the source of the default file, with a trailing newline. Otherwise a data URI loads that
	    // file's content. With neither, the cached model's content stays.
	    if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
	    	
	    	model.setCurrentFile(new File(FileSystemManager.toAppPath(FileSystemManager.DEFAULT_FILE)));
	        model.setSourceCode(intent.getStringExtra(Intent.EXTRA_TEXT) + "\n");
	    	
	    } else if (uri != null) {
	    	model.setCurrentFile(new File(uri.getPath()));
	    	model.setSourceCode(FileSystemManager.loadFile(uri.getPath()));
	    	
	    } 
	    
	    // The observer is registered before the first fireEvent so that event runs update and
	    // fills the editor. The colorizer and caretacker already exist at this point, as update
	    // needs them.
	    model.addObserver(this);
	    model.fireEvent();
	    
	    // Shared by all three help views. An example block is saved into the current file, then
	    // replaces it: a fresh templated file is created and the code is appended to it. Any other
	    // code is inserted at the caret. setInserting(true) and setInserting(false) bracket each
	    // programmatic edit.
	    HelpView.CodeClickedListener codeClickListener = new HelpView.CodeClickedListener() {
			@Override
			public boolean onCodeClicked(WebView v, String code, boolean example) {
				if (example) {
					EasyTracker.getTracker().trackEvent("help", "copy.exampleToCode", "", null);
					sourceEditor.setInserting(true);
					// Saving comes first because createNewFile replaces the model's current file
					// and source, which would lose the unsaved edits.
					saveCurrentFile();
					createNewFile();
					sourceEditor.append(code);
					sourceEditor.setInserting(false);
				} else {
					EasyTracker.getTracker().trackEvent("help", "copy.insertToCode", "", null);
					sourceEditor.setInserting(true);
					sourceEditor.insert(code);
					sourceEditor.setInserting(false);
				}
				sourceEditor.requestFocus();
				return true;
			}
		};
		
		// A reference link switches to the help panel and reloads the reference page with the
		// clicked reference as its anchor.
		HelpView.RefClickedListener refClickedListener = new HelpView.RefClickedListener() {
			@Override
			public boolean onRefClicked(WebView v, String ref) {
				EasyTracker.getTracker().trackEvent("help", "tutorial.toReference", "", null);
				MainActivity.this.flipToView(FlipperView.Panel.DISPLAY_HELP, 0);
				browser.loadUrl("http://www.codehelp.example/help.php?name=reference&mobile=true&url=" + getString(R.string.help_reference) + "#" + ref);
				return true;
			}
		};

	    browser.setOnCodeClicked(codeClickListener);
	    browser.setOnRefClicked(refClickedListener);
	    
	    browser_tutorial.setOnCodeClicked(codeClickListener);
	    browser_tutorial.setOnRefClicked(refClickedListener);
	    
	    browser_forum.setOnCodeClicked(codeClickListener);
	    browser_forum.setOnRefClicked(refClickedListener);

	    // Every change copies the whole editor text into the model. This includes setText calls
	    // made by update, so the model and the editor stay equal.
	    sourceEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				model.setSourceCode(sourceEditor.getText().toString());
			}
			@Override
			public void beforeTextChanged(CharSequence e0, int e1, int e2, int e3) { }
			@Override
			public void afterTextChanged(Editable e) { }
		});
	    
	    // Breakpoints toggled in the editor's gutter are mirrored into the model, which update
	    // later reads back.
	    sourceEditor.setOnBreakpointsChangedListener(new SourceEditorTextView.BreakpointsChangedListener() {
			@Override
			public void breakpointChanged(View view, Set<Integer> breakpoints) {
				model.setBreakpoints(breakpoints);
			}
		});
	    
	    // Returning false leaves the touch unconsumed, so the editor still places the caret. In
	    // portrait, touching the editor outside the IDE layout shrinks the flipper back unless a
	    // help panel is showing.
	    sourceEditor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					setTextToolsVisible(true);
					if (layoutState != LayoutState.IDE 
							&& isPortrait()
							&& flipper.getCurrentPanel().getType() != FlipperView.PanelType.HELP)
					setLayoutState(LayoutState.IDE);
				}
				return false;
			}
		});
	    
	    // Losing focus hides the snippet bar and edit tools and also dismisses the soft keyboard,
	    // through setTextToolsVisible.
	    sourceEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					setTextToolsVisible(false);
				}
			}
		});
	    
	    // Both exception listeners map a character position to an editor line, mark it as the
	    // error line and move the caret there. They then return to standby, because the program
	    // has ended.
	    interpreterThread.setJasiExceptionListener(new InterpreterThread.onExceptionListener<JASIException>() {
			@Override
			public void onExceptionThrown(JASIException e) {
				int line = sourceEditor.getLineNumber(e.getPos());
				sourceEditor.setErrorLine(line);
				sourceEditor.requestFocus();
				sourceEditor.setSelection(e.getPos());
				setStandByState();
			}
		});
	    
	    interpreterThread.setAlExceptionListener(new InterpreterThread.onExceptionListener<ALRuntimeException>() {
			@Override
			public void onExceptionThrown(ALRuntimeException e) {
				// Runtime errors carry their position on the offending token rather than on the
				// exception itself.
				int line = sourceEditor.getLineNumber(e.getToken().getPos());
				sourceEditor.setErrorLine(line);
				sourceEditor.requestFocus();
				sourceEditor.setSelection(e.getToken().getPos());
				setStandByState();
			}
		});
	    
	    // The app starts on the tutorial panel. Portrait begins with the editor alone, and
	    // landscape with the split view.
	    flipToView(FlipperView.Panel.DISPLAY_TURORIAL, 0);
	    if (isPortrait()) {
	    	setLayoutState(LayoutState.IDE);
	    } else {
	    	setLayoutState(LayoutState.MIXED);
	    }
	    // Step controls stay disabled until showDebugMenu enables them at a debug pause.
	    hideDebugMenu();
	    sourceEditor.requestFocus();
	    setTextToolsVisible(true);
	    
	    // showWhatsNew compares against the acknowledged version, while manageAppVersion compares
	    // against and then overwrites the stored current version, so the two checks do not
	    // interfere.
	    showWhatsNew();
	    manageAppVersion();
	}
	
	@Override
	public void update(Observable observer, Object object) {
		if (isRunning) {
			stopExecution();
		}
		if (model.getCurrentFile() != null) {
			setTitle(getString(R.string.app_name) + " - " + model.getCurrentFile().getName());
		}
		// Called before setText so that the whole new text is recolored rather than only an
		// incremental change.
		colorizer.forceNext();
		sourceEditor.setText(model.getSourceCode());
		sourceEditor.setBreakpoints(model.getBreakpoints());
		interpreterThread.setDebug(model.debugEnabled());
		interpreterThread.setStep(model.stepEnabled());
		// The caret returns to the start, and the undo history is emptied after the new text is in
		// place, so undo cannot step back into the previous content.
		sourceEditor.setSelection(0);
		caretacker.clear();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The tracker's context is set before each activityStart and activityStop, and crash
		// reports go through AlgoidExceptionParser.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().setExceptionParser(new AlgoidExceptionParser());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this); 
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * A version different from the stored one, including the first run, recreates the sample
	 * files, stores the new version and re-enables the donate prompt. It also suppresses the
	 * rating reminder for that launch. The launch count then increases on every start.
	 */
	private void manageAppVersion() {
		String currentVersion = getCurrentVersion();
		boolean update = false;
		if (!currentVersion.equals(model.getCurrentVersion())) {
			createExampleFiles();
			model.setCurrentVersion(currentVersion);
			model.setDesactivatedDonate(false);
			update = true;
		}
		model.setLaunchCount(model.getLaunchCount() + 1);
		EasyTracker.getTracker().trackEvent("launch", "launch.count", model.getLaunchCount() + "", null);
		// Example: on launch 40 (a multiple of both 8 and 10), the rating reminder wins and the
		// donate dialog is skipped. If the reminder was turned off, the else branch shows the
		// donate dialog instead. On launch 8 right after an update, neither dialog shows, since 8
		// is not a multiple of 10.
		if (!update && model.getLaunchCount() % 8 == 0 && !model.isDesactivatedReminder()) {
			UserInterfaceTools.reminderDialog(this, R.string.dialog_reminder_title, R.string.dialog_reminder_intro
					, R.string.dialog_note, R.string.dialog_reminde, R.string.dialog_never
					, new UserInterfaceTools.OnConfirmDialogOkClickListener() {
						@Override
						public void onConfirmDialogClickOk(DialogInterface dialog) {
							// The first button opens the app's store page; the second only turns
							// the rating reminder off for good.
							EasyTracker.getTracker().trackEvent("reminder", "reminder.rate", null, null);
							Intent browser = new Intent(Intent.ACTION_VIEW);
				    		browser.setData(Uri.parse("http://play.google.com/store/apps/details?id=fr.elsavio.algoid"));
				    		startActivity(browser);
						}
					}, new UserInterfaceTools.OnConfirmDialogOkClickListener() {
						@Override
						public void onConfirmDialogClickOk(DialogInterface dialog) {
							EasyTracker.getTracker().trackEvent("reminder", "reminder.never", null, null);
							model.setDesactivatedReminder(true);
						}
					});
		} else if (model.getLaunchCount() % 10 == 0 && !model.isDesactivatedDonate()) {
			UserInterfaceTools.reminderDialog(this, R.string.donate_title, R.string.donate_intro
					, R.string.donate_play, R.string.dialog_reminde, R.string.donate_paypal
					, new UserInterfaceTools.OnConfirmDialogOkClickListener() {
						@Override
						public void onConfirmDialogClickOk(DialogInterface dialog) {
							EasyTracker.getTracker().trackEvent("donate", "donate.play.click", null, null);
							MainActivity.this.donatePlay();
						}
					}, new UserInterfaceTools.OnConfirmDialogOkClickListener() {
						@Override
						public void onConfirmDialogClickOk(DialogInterface dialog) {
							EasyTracker.getTracker().trackEvent("donate", "donate.paypal.click", null, null);
							MainActivity.this.donatePaypal();
						}
					});
		}
	}
	
	@Override
	public void onBackPressed() {
		if (isRunning) {
			stopExecution();
			UserInterfaceTools.toastShort(this, R.string.toast_back);
		} else if (layoutState != LayoutState.IDE) {
			setLayoutState(LayoutState.IDE);			
		} else {
			UserInterfaceTools.reminderDialog(this, R.string.exit_title, R.string.exit_intro
					, R.string.exit_exit, R.string.exit_return, R.string.exit_donate
					, new UserInterfaceTools.OnConfirmDialogOkClickListener() {
						@Override
						public void onConfirmDialogClickOk(DialogInterface dialog) {
							// Calls the default Activity back behavior from inside the anonymous
							// listener, where a plain super call would refer to the listener.
							MainActivity.super.onBackPressed();
						}
					}, new UserInterfaceTools.OnConfirmDialogOkClickListener() {
						@Override
						public void onConfirmDialogClickOk(DialogInterface dialog) {
							// Opens the options menu and then triggers its donate item, which
							// shows the donate submenu; this uses the menu reference saved in
							// onCreateOptionsMenu.
							openOptionsMenu();
							menu.performIdentifierAction(R.id.menu_donate, 0);
						}
					});
		}
	}
	
	public Invit getInvit() {
		return invit;
	}

	public Algo getAlgo() {
		return algo;
	}
	
	/**
	 * The split is vertical in portrait, so only there does the mixed layout halve the height.
	 * Example: a layout 1200 pixels high in portrait with isMixed set gives 600, and after
	 * EXECUTION gives 1200.
	 */
	public int getAlgoHeight() {
		int h = layout.getHeight();
		if (isPortrait() && isMixed) {
			h /= 2;
		}
		return h;
	}
	
	/**
	 * In landscape the split is horizontal, so a 1280-pixel-wide mixed layout reports 640 for the
	 * drawing area.
	 */
	public int getAlgoWidth() {
		int w = layout.getWidth();
		if (!isPortrait() && isMixed) {
			w /= 2;
		}
		return w;
	}

	public LogView getLogCat() {
		return logCat;
	}
	
	public ScopeView getScopeDebug() {
		return scopeDebug;
	}

	public HelpView getBrowser() {
		return browser;
	}
	
	public SourceEditorTextView getSourceEditor() {
		return sourceEditor;
	}
	
	/**
	 * A square display counts as landscape, since the test is strictly greater.
	 */
	public boolean isPortrait() {
		return window.getHeight() > window.getWidth();
	}
	
	/**
	 * The flag keeps later layout animations from showing the drawer again until showSlidingMenu
	 * clears it.
	 */
	public void hideSlidingMenu() {
		forceSlidingMenuHide = true;
		views.setVisibility(View.GONE);
	}
	
	public void showSlidingMenu() {
		forceSlidingMenuHide = false;
		views.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		terminateExecution();
		FileSystemManager.serializeToCash(this, model);
		super.onPause();
	}
	
	/**
	 * Showing only reveals the two bars; hiding also dismisses the keyboard.
	 */
	private void setTextToolsVisible(boolean visible) {
		if (visible) {
			codeSnippets.setVisibility(View.VISIBLE);
			tools_edit.setVisibility(View.VISIBLE);
		} else {
			codeSnippets.setVisibility(View.GONE);
			hideKeyboard();
			tools_edit.setVisibility(View.GONE);
		}
	}
	
    /**
     * Builds a new file from the source template, with its [DATE] placeholder replaced by the
     * current time in the app's date format. Breakpoints are cleared and the default file path is
     * set before fireEvent, so update loads the template into the editor. The caret is then placed
     * just before the template's last character.
     */
    private void createNewFile() {
    	SimpleDateFormat spf = new SimpleDateFormat(getString(R.string.date_time_simple_format));
	    String template = getString(R.string.source_template);
	    template = template.replace("[DATE]", spf.format(new Date()));
	    model.clearBreakpoints();
	    model.setSourceCode(template);
	    model.setCurrentFile(new File(FileSystemManager.toAppPath(FileSystemManager.DEFAULT_FILE)));
	    model.fireEvent();
	    sourceEditor.setSelection(sourceEditor.getText().length() - 1);
    }
    
    /**
     * Used on first launch, on a version change and from the restore-samples menu. The app
     * directories are cleared before the bundled samples are copied back.
     */
    private void createExampleFiles() {
    	FileSystemManager.clearAppDirs();
    	FileSystemManager.copySamples(this, FileSystemManager.SAMPLE_PATH);
    }

    /**
     * Saves the editor's text rather than the model's copy. Without a current file it does nothing
     * and shows no toast.
     */
    private void saveCurrentFile() {
    	if (model.getCurrentFile() != null) {
			FileSystemManager.saveFile(model.getCurrentFile().getAbsolutePath()
				, sourceEditor.getText().toString());
			String message = String.format(getString(R.string.saved_as)
				, model.getCurrentFile().getAbsolutePath());
			UserInterfaceTools.toastLong(this, message);
		}
    }
    
    /**
     * Fixes the screen orientation while a program runs; setStandByState gives rotation back to
     * the sensor.
     */
    private void setRunState() {
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    	isRunning = true;
    	bt_run.setVisibility(View.GONE);
    	bt_stop.setVisibility(View.VISIBLE);
    }
    
    private void setStandByState() {
    	isRunning = false;
    	bt_run.setVisibility(View.VISIBLE);
    	bt_stop.setVisibility(View.GONE);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }
    
    /**
     * The order matters. The model is cached first, then any previous run is stopped and the
     * drawing surface reset. The split or execution layout is restored so output is visible, and a
     * help panel is swapped for the run panel. Old highlights, error marks and scope entries are
     * then cleared before the source is posted.
     */
    public void startExecution() {
    	FileSystemManager.serializeToCash(this, model);
    	terminateExecution();
    	algo.initialize();
    	restoreLayoutState();
    	if (getCurrentPanel().getType() == FlipperView.PanelType.HELP) {
    		flipToView(FlipperView.Panel.DISPLAY_RUN, 0);
    	}
    	hideKeyboard();
    	sourceEditor.clearHighlight();
    	sourceEditor.clearErrorLine();
    	scopeDebug.clear();
    	// Hands over the editor text and current file, with a callback that returns the buttons
    	// and orientation to standby when the run finishes.
    	interpreterThread.postWeakSource(sourceEditor.getText().toString()
    		, model.getCurrentFile()
    		,new Runnable() {
				@Override
				public void run() {
					setStandByState();
				}
    		});
    	setRunState();
    }
    
    /**
     * A user stop also drops back to the editor-only layout and shows the drawer again, undoing
     * any earlier hideSlidingMenu.
     */
    public void stopExecution() {
    	terminateExecution();
    	setLayoutState(LayoutState.IDE);
    	setStandByState();
    	showSlidingMenu();
    }
    
    /**
     * Shared by onPause, startExecution and stopExecution. It quits the interpreter, drops pending
     * drawing and plugin events, and reinitializes the drawing view.
     */
    private void terminateExecution() {
    	interpreterThread.quit();
    	algo.clearEvents();
    	PluginLoader.getInstance().clearEvents();
    	algo.initialize();
    }
    
    /**
     * File dialogs open in the directory of the current file when it has a parent, otherwise in
     * the file manager's default location.
     */
    private FileManagerView getFileManager() {
    	return model.getCurrentFile() != null && model.getCurrentFile().getParentFile() != null 
    			? new FileManagerView(this, model.getCurrentFile().getParentFile())
    			: new FileManagerView(this);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.ide, menu);
	    menu.findItem(R.id.menu_debug).setChecked(model.debugEnabled());
	    menu.findItem(R.id.menu_step).setChecked(model.stepEnabled());
	    this.menu = menu;
	    donate_menu = menu.findItem(R.id.menu_donate);
	    if (Algoid.appSesame()) {
	    	donate_menu.setVisible(false);
	    }
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		EasyTracker.getTracker().trackEvent("ui.menu", "option.click", item.toString(), null);
		
		switch (item.getItemId()) {
	    case R.id.menu_new:
	    	onOptionNewSelected(item);
	        break;
	        
	    case R.id.menu_open:
	    	onOptionOpenSelected(item);
	        break;
	        
	    case R.id.menu_save:
	    	onOptionSaveSelected(item);
	    	break;
	    	
	    case R.id.menu_save_as:
	    	onOptionSaveAsSelected(item);
	    	break;
	    
	    case R.id.menu_restore_samples:
	    	onOptionRestoreSampleSelected(item);
	    	break;
	    	
	    case R.id.menu_debug:
	    	onOptionDebugSelected(item);
	    	break;
	    	
	    case R.id.menu_step:
	    	onOptionStepSelected(item);
	    	break;
	    	
	    case R.id.menu_breakpoint:
	    	onOptionBreakPointSelected(item);
	    	break;
	    case R.id.menu_clear_breakpoint:
	    	onOptionClearBreakPointSelected(item);
	    	break;
	    	
	    case R.id.menu_clearlog:
	    	onOptionClearLogSelected(item);
	    	break;
	    	
	    case R.id.menu_format:
	    	onOptionFormatSelected(item);
	    	break;
	    	
	    case R.id.menu_help:
	    	onOptionHelp(item);
	    	break;
	    	
	    case R.id.menu_releasenote:
	    	onOptionReleaseNote(item);
	    	break;
	    	
	    case R.id.menu_about:
	    	onOptionAbout(item);
	    	break;
	    	
	    case R.id.menu_follow:
	    	onOptionFollow(item);
	    	break;
	    	
	    case R.id.menu_donate_play:
	    	onOptionDonatePlay(item);
	    	break;
	    
	    case R.id.menu_donate_paypal:
	    	onOptionDonatePaypal(item);
	    	break;
	    	
	    default:
	        return super.onOptionsItemSelected(item);
	    }
		
	    return true;
	}
	
	/**
	 * Toggles between starting and stopping according to isRunning, with a toast for each.
	 */
	public void onOptionRunSelected(MenuItem item) {
		if (!isRunning) {
			startExecution();
			UserInterfaceTools.toastShort(this, R.string.toast_program_started);
		} else {
			stopExecution();
			UserInterfaceTools.toastShort(this, R.string.toast_program_stopped);
		}
	}
	
	public void onOptionNewSelected(MenuItem item) {
		EasyTracker.getTracker().trackEvent("ui.menu", "open.new", "", null);
	    createNewFile();
	}
	
	/**
	 * On selection, the open is tracked as an example when the path contains the sample directory.
	 * The file is then loaded into the model, and fireEvent shows it. Breakpoints are cleared
	 * first, so lines marked for the old file do not carry over.
	 */
	public void onOptionOpenSelected(MenuItem item) {
		FileManagerView fm = getFileManager();
	    final AlertDialog alert = UserInterfaceTools.viewDialog(this, R.string.dialog_file_open_title, fm);
	    fm.setOnFileSelectedListener(new FileManagerView.OnFileSelectedListener() {
			@Override
			public void onFileSelected(View view, File file) {
				if (file.getAbsolutePath().contains(FileSystemManager.SAMPLE_PATH)) {
					EasyTracker.getTracker().trackEvent("ui.menu", "open.example", file.getName(), null);
				} else {
					EasyTracker.getTracker().trackEvent("ui.menu", "open.own", "", null);
				}
				model.clearBreakpoints();
				model.setCurrentFile(file);
				model.setSourceCode(FileSystemManager.loadFile(file.getAbsolutePath()));
				model.fireEvent();
				alert.cancel();
			}
		});
	}
	
	public void onOptionSaveSelected(MenuItem item) {
		saveCurrentFile();
	}
	
	/**
	 * Only offered when a current file exists. The chosen file becomes current and receives the
	 * editor text. fireEvent then refreshes the title and resets the caret and undo history
	 * through update.
	 */
	public void onOptionSaveAsSelected(MenuItem item) {
		if (model.getCurrentFile() != null) {
			FileManagerView fm = getFileManager();
			final AlertDialog alert = UserInterfaceTools.viewDialog(this, R.string.dialog_file_save_as_title, fm);
			fm.setOnFileSelectedListener(new FileManagerView.OnFileSelectedListener() {
				@Override
				public void onFileSelected(View view, File file) {
					model.setCurrentFile(file);
					FileSystemManager.saveFile(file.getAbsolutePath()
						, sourceEditor.getText().toString());
					String message = String.format(view.getContext().getString(R.string.saved_as)
						, model.getCurrentFile().getAbsolutePath());
					UserInterfaceTools.toastLong(view.getContext(), message);
					model.fireEvent();
					alert.cancel();
				}
			});
		}
	}
	public void onOptionRestoreSampleSelected(MenuItem item) {
		createExampleFiles();
	}
	
	/**
	 * The model flag, the menu checkmark and the interpreter are updated together so they cannot
	 * disagree; the step toggle below follows the same pattern.
	 */
	public void onOptionDebugSelected(MenuItem item) {
		model.setDebug(!model.debugEnabled());
		item.setChecked(model.debugEnabled());
		interpreterThread.setDebug(model.debugEnabled());
	}
	
	public void onOptionStepSelected(MenuItem item) {
		model.setStep(!model.stepEnabled());
		item.setChecked(model.stepEnabled());
		interpreterThread.setStep(model.stepEnabled());
	}
	
	/**
	 * The breakpoint goes on the line containing the end of the selection, which is the caret when
	 * nothing is selected.
	 */
	public void onOptionBreakPointSelected(MenuItem item) {
		int line = sourceEditor.getLineNumber(sourceEditor.getSelectionEnd());
		sourceEditor.toggleBreakpoint(line);
	}
	
	public void onOptionClearBreakPointSelected(MenuItem item) {
		sourceEditor.clearBreakpoints();
	}
	
	public void onOptionFormatSelected(MenuItem item) {
		formatter.format();
	}
	
	public void onOptionClearLogSelected(MenuItem item) {
		logCat.clearLogCat();
	}
	
	public void onOptionHelp(MenuItem item) {
		UserInterfaceTools.webDialog(this, R.string.help, "http://www.codehelp.example/help.php?name=help&mobile=true&url=" + getString(R.string.help_help));
	}
	
	public void onOptionReleaseNote(MenuItem item) {
		UserInterfaceTools.webDialog(this, R.string.release_note, "file:///android_asset/infos/" + getString(R.string.help_releasenote));
	}
	
	public void onOptionAbout(MenuItem item) {
		UserInterfaceTools.webDialog(this, R.string.about, "file:///android_asset/infos/" + getString(R.string.help_about));
	}
	
	public void onOptionFollow(MenuItem item) {
		UserInterfaceTools.browse(this, getString(R.string.help_follow));
	}

	public void onOptionDonatePlay(MenuItem item) {
		EasyTracker.getTracker().trackEvent("donate", "spontaneous.play.click", null, null);
		donatePlay();
	}
	
	public void onOptionDonatePaypal(MenuItem item) {
		EasyTracker.getTracker().trackEvent("donate", "spontaneous.paypal.click", null, null);
		donatePaypal();
	}
	
	/**
	 * Both donation paths require a network connection. On success they also silence the rating
	 * reminder, but the donate prompt itself stays on.
	 */
	private void donatePlay() {
		if (WebTools.isOnline(this)) {
			UserInterfaceTools.toastLong(this, R.string.donate_thx);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://play.google.com/store/apps/details?id=fr.elsavio.algoiddonate"));
			startActivity(i);
			model.setDesactivatedReminder(true);
		} else {
			UserInterfaceTools.alertDialog(this, R.string.donate_title, R.string.donate_notconnected);
		}
	}
	
	private void donatePaypal() {
		if (WebTools.isOnline(this)) {
			UserInterfaceTools.toastLong(this, R.string.donate_thx);
			UserInterfaceTools.browse(this, "http://www.codehelp.example/" + getString(R.string.donate_url));
			model.setDesactivatedReminder(true);
		} else {
			UserInterfaceTools.alertDialog(this, R.string.donate_title, R.string.donate_notconnected);
		}
	}
	
	/**
	 * Called when execution pauses for debugging. It opens the drawer if it is closed and enables
	 * the three step controls.
	 */
	public void showDebugMenu() {
		if (!views.isOpened()) {
			views.animateOpen();
		}
		run.setEnabled(true);
		debug.setEnabled(true);
		ast.setEnabled(true);
	}
	
	public void hideDebugMenu() {
		run.setEnabled(false);
		debug.setEnabled(false);
		ast.setEnabled(false);
	}
	
	public void hideKeyboard() {
		softKeyboard.hideSoftInputFromWindow(sourceEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * The view must be an ImageButton; the previous highlight is cleared before the new one is set
	 * and remembered.
	 */
	private void setManagerButtonHighlight(View view) {
		ImageButton button = (ImageButton) view;
		if (prevHightlightedView != null) {
			prevHightlightedView.setBackgroundResource(R.color.transparent);
		}
		view.setBackgroundResource(R.drawable.bg_selected);
		prevHightlightedView = button;
	}
	
	private void showPluginButton() {
		showPlugin.setEnabled(PluginLoader.getInstance().countAdditionalPanels() > 0);
	}
	
	/**
	 * The flipper index is the panel's base id plus pluginId. For example, DISPLAY_PLUGIN with 2
	 * selects the third plugin panel, and every built-in panel passes 0. Focus moves from the
	 * editor to the flipper when the editor holds it.
	 */
	public void flipToView(FlipperView.Panel panel, int pluginId) {
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackEvent("ui.slidder", "slidder.flip", panel.name(), null);
		if (views.isOpened()) {
			views.animateClose();
		}
		setManagerButtonHighlight(findViewById(panel.getButtonId()));
		flipper.gotoView(panel.getPanelId() + pluginId);
		if (sourceEditor.hasFocus()) {
			flipper.requestFocus();
		}
	}
	
	/**
	 * The flipper works out the plugin offset from the clicked view, which then selects the
	 * matching plugin panel.
	 */
	public void flipToPlugin(View view) {
		int offset = flipper.getPluginOffset(view);
		flipToView(FlipperView.Panel.DISPLAY_PLUGIN, offset);
	}
	
	public FlipperView.Panel getCurrentPanel() {
		return flipper.getCurrentPanel();
	}
    
	public void onClickRun(View view) {
		startExecution();
	}
	
	public void onClickStop(View view) {
		stopExecution();
	}

	/**
	 * Up moves from IDE to MIXED and from MIXED or EXECUTION to EXECUTION; down moves from
	 * EXECUTION to MIXED and from anything else to IDE.
	 */
	public void onClickUp(View view) { 
		if (layoutState == LayoutState.IDE) {
			setLayoutState(LayoutState.MIXED);
		} else { 
			setLayoutState(LayoutState.EXECUTION);
		}
	}
	
	public void onClickDown(View view) {
		if (layoutState == LayoutState.EXECUTION) {
			setLayoutState(LayoutState.MIXED);
		} else {
			setLayoutState(LayoutState.IDE);
		}
	}
	
	public void onClickUndo(View view) {
		caretacker.undo();
	}
	
	public void onClickRedo(View view) {
		caretacker.redo();
	}
	
	public void onClickSelect(View view) {
		sourceEditor.growSelection();
	}
	
	public void onClickSelectLine(View view) {
		sourceEditor.growLineSelection();
	}
	
	public void onClickCut(View view) {
		sourceEditor.cutToClipBoard();
	}
	
	public void onClickCopy(View view) {
		sourceEditor.copyToClipBoard();
	}
	
	public void onClickPast(View view) {
		sourceEditor.pastClipBoard();
	}
	
	/**
	 * Opens a two-item list. The forum item needs the forum view to already show its posting page;
	 * otherwise an error dialog is shown and nothing is posted. The other item hands the file name
	 * and source to any app that accepts plain text.
	 */
	public void onClickShare(View view) {
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// item 0: post to the forum, item 1: share through another app
				if (which == 0) {
					String name = URLEncoder.encode(model.getCurrentFile().getName());
					String post = String.format("my Algoid program: %s\n\n[code]%s[/code]", name, model.getSourceCode());
					// The post is URL-encoded, which also turns quotes and newlines into escapes,
					// so it fits inside the single-quoted argument of the page's post function.
					String code = URLEncoder.encode(post);
					String js = String.format("javascript:post('%s');", code);
					MainActivity.this.flipToView(FlipperView.Panel.DISPLAY_FORUM, 0);
					MainActivity.this.restoreLayoutState();
					if (browser_forum.getUrl().contains("posting.php")) {
						EasyTracker.getTracker().trackEvent("ui.menu", "share.forum", "", null);
						browser_forum.loadUrl(js);
					} else {
						EasyTracker.getTracker().trackEvent("ui.menu", "share.forum_error", "", null);
						UserInterfaceTools.errorDialog(MainActivity.this, R.string.dialog_share_error);
					}
				} else if (which == 1) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String subject = String.format(getString(R.string.intent_share_subject), model.getCurrentFile().getName()); 
					String sourceCode = model.getSourceCode(); 
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "" + sourceCode);
					startActivity(Intent.createChooser(sharingIntent, getString(R.string.intent_share_name)));
				}
			}
		};
		
		UserInterfaceTools.listDialog(this, R.string.dialog_share_title, R.array.dialog_share_items, listener);
	}
	
	/**
	 * From the editor-only layout the split view is opened first, so the help panel is visible.
	 * The reference page jumps to the token under the caret only when that token is non-empty.
	 */
	public void onClickHelp(View view) {
		if (layoutState == LayoutState.IDE) {
			setLayoutState(LayoutState.MIXED);
		}
		flipToView(FlipperView.Panel.DISPLAY_HELP, 0);
		CharSequence token = formatter.getTokenAt(sourceEditor.getSelectionEnd());
		if (token.length() > 0) {
			EasyTracker.getTracker().trackEvent("help", "ide.longClickToHelp", token.toString(), null);
			browser.loadUrl("http://www.codehelp.example/help.php?name=reference&mobile=true&url=" + getString(R.string.help_reference) + "#" + token);
		}
	}
	
	/**
	 * Continue resumes the program and disables the step controls again; the two handlers below
	 * step by one line or by one token.
	 */
	public void onClickContinue(View view) {
		interpreterThread.continueDebug();
		hideDebugMenu();
	}
	
	public void onClickDebug(View view) {
		interpreterThread.gotoNextLine();
	}
	
	public void onClickAst(View view) {
		interpreterThread.gotoNextToken();
	}
	
	/**
	 * A page that failed to load is reloaded before its panel is shown; the tutorial and forum
	 * handlers below do the same.
	 */
	public void onClickShowHelp(View view) {
		if (browser.isPageError()) {
			browser.reload();
		}
		restoreLayoutState();
		flipToView(FlipperView.Panel.DISPLAY_HELP, 0);
	}
	
	public void onClickShowTutorial(View view) {
		if (browser_tutorial.isPageError()) {
			browser_tutorial.reload();
		}
		restoreLayoutState();
		flipToView(FlipperView.Panel.DISPLAY_TURORIAL, 0);
	}
	
	public void onClickShowForum(View view) {
		if (browser_forum.isPageError()) {
			browser_forum.reload();
		}
		restoreLayoutState();
		flipToView(FlipperView.Panel.DISPLAY_FORUM, 0);
	}
	
	public void onClickShowInvit(View view) {
		restoreLayoutState();
		flipToView(FlipperView.Panel.DISPLAY_INVIT, 0);
	}
	
	/**
	 * With more than one plugin panel, the user picks one from a list and the chosen index is used
	 * as the panel offset; otherwise the only panel, offset 0, is shown.
	 */
	public void onClickPlugin(View view) {
		restoreLayoutState();
		if (PluginLoader.getInstance().countAdditionalPanels() > 1) {
			UserInterfaceTools.listDialog(view.getContext(), R.string.dialog_plugins_title
					, PluginLoader.getInstance().getAdditionalPanelNames()
					, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					flipToView(FlipperView.Panel.DISPLAY_PLUGIN, which);
				}
			});
		} else {
			flipToView(FlipperView.Panel.DISPLAY_PLUGIN, 0);
		}
	}
	
	public void onClickShowRun(View view) {
		restoreLayoutState();
		flipToView(FlipperView.Panel.DISPLAY_RUN, 0);
	}
	
	public void onClickShowDebug(View view) {
		restoreLayoutState();
		flipToView(FlipperView.Panel.DISPLAY_DEBUG, 0);
	}
	
	public void onClickShowLog(View view) {
		restoreLayoutState();
		flipToView(FlipperView.Panel.DISPLAY_LOGCAT, 0);
	}
	
	/**
	 * Returns an empty string if the package lookup fails, and the version checks then compare
	 * against that empty string.
	 */
	private String getCurrentVersion() {
		String versionName = "";
	    try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return versionName;
	}
	
	/**
	 * The dialog reappears on each launch until its "don't show" button stores the current version
	 * as acknowledged.
	 */
	private void showWhatsNew() {
		final String currentVersion = getCurrentVersion();
	    if (!currentVersion.equals(model.getAcknowledgedVersion())) {
		    UserInterfaceTools.whatsNewDialog(this, R.string.dialog_whats_new_title, R.string.dialog_dont_show, "file:///android_asset/infos/" + getString(R.string.help_whatsnew), new UserInterfaceTools.OnConfirmDialogOkClickListener() {
				@Override
				public void onConfirmDialogClickOk(DialogInterface dialog) {
					model.setAcknowledgedVersion(currentVersion);
				}
			});
	    }
	}
	
	/**
	 * Animates the split between the editor and the flipper to a target of 0 (IDE), 0.5 (MIXED) or
	 * 1 (EXECUTION). When the animation ends, it applies the drawer visibility (unless
	 * forceSlidingMenuHide is set) and the separator visibility.
	 */
	private void animateLayout(float to, final int sliderVisibility, final int downVisibility) {
		WeightAnimation anim = new WeightAnimation(layout, ide, flipper, to, ANIMATION_DURATION);
		anim.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				if (!forceSlidingMenuHide) {
					views.setVisibility(sliderVisibility);
				}
				adSeparator.setVisibility(downVisibility);
			}
		});
		layout.startAnimation(anim);
	}
	
	/**
	 * The new state is recorded at once and the separator shown, while the animation starts after
	 * LAYOUT_DELAY through a Handler on the calling thread's looper. Only MIXED and EXECUTION
	 * update isMixed, and both give focus to the flipper unless a help panel is showing.
	 */
	public void setLayoutState(LayoutState layoutState) {
		this.layoutState = layoutState;
		adSeparator.setVisibility(View.VISIBLE);
		switch (layoutState) {
			case IDE:
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						animateLayout(0, View.GONE, View.VISIBLE);
					}
				}, LAYOUT_DELAY);
				break;
				
			case MIXED:
				isMixed = true;
				if (flipper.getCurrentPanel().getType() != FlipperView.PanelType.HELP) {
					flipper.requestFocus(); 
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						animateLayout(0.5f, View.VISIBLE, View.VISIBLE);
					}
				}, LAYOUT_DELAY);
				break;
				
			case EXECUTION:
				isMixed = false;
				if (flipper.getCurrentPanel().getType() != FlipperView.PanelType.HELP) {
					flipper.requestFocus(); 
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						animateLayout(1, View.VISIBLE, View.GONE);
					}
				}, LAYOUT_DELAY);
				break;
		}
		layout.invalidate();
	}
	
	/**
	 * Acts only from the IDE layout, going back to whichever of MIXED or EXECUTION was used last.
	 * Example: leaving EXECUTION with the back button reaches IDE with isMixed false, so the next
	 * restore returns to EXECUTION.
	 */
	public void restoreLayoutState() {
		if (layoutState == LayoutState.IDE) {
			if (isMixed) {
				setLayoutState(LayoutState.MIXED);
			} else {
				setLayoutState(LayoutState.EXECUTION);
			}
		}
	}
	
	/**
	 * The three editor and flipper splits, matching the animation targets 0, 1 and 0.5 in
	 * setLayoutState.
	 */
	public static enum LayoutState {
		IDE, EXECUTION, MIXED;
	}

}
