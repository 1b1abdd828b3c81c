/*
 * Runs a calculator screen. Key presses edit the expression text in pending, which is echoed to
 * the input field with operators colored. The equals key rewrites percent signs and evaluates with
 * the EvalEx Expression library, then shows the typed expression in the output field and the
 * answer in the input field. A trailing '=' left in pending marks a finished result, and the oushu
 * flag tracks whether the last number is wrapped as "(-…)". Voice and vibration switches persist
 * in SharedPreferences, and VoiceOn is asked to play a sound named for each key. On start, the
 * installed version code is compared with a "version" from AndroidSdk extra data to show an update
 * dialog or, on early launches, a rating prompt.
 */
package com.example.MagicBryne.calculatorss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.udojava.evalex.Expression;

import java.util.Arrays;

import org.json.JSONObject;

public class MainActivity extends MyBaseActivity implements View.OnClickListener {
    TextView btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_point, btn_percent, btn_equal;
    TextView btn_divide, btn_multiply, btn_plus, btn_minus, btn_plus_or_minus, btn_clear, exit, btn_yes, exit1, btn_close, comment, comment_yes, btn_close2, update, update_yes, btn_close3;
    ImageView voice1, btn_delete, shock_iv;
    private SharedPreferences sharedPreferences;
    /**
     * True when the next ± press should wrap the trailing number in "(-…)"; false right after
     * wrapping, so the next press unwraps it. Digits, operators, AC, = and deleting a ')' set it
     * back to true.
     */
    private boolean oushu = true;
    private EditText et_input, et_output;
    private TextView et_deng;
    private double MAX_LEVEL;
    private Handler handler;
    private AlertDialog dialog2, dialog1;
    /**
     * Number of counted earlier launches, read from and written back to the "isComment" preference
     * key.
     */
    private int launchCount;
    /**
     * Voice switch; defaults to true when nothing is stored and is saved under "ifvoice" on every
     * toggle.
     */
    private boolean ifvoice;

    private int versionCode;      // 版本
    private int houtaiCode;       // 后台版本
    /**
     * Vibration switch; defaults to false and is saved under "shock"; when true, every click in
     * onClick gives haptic feedback.
     */
    private boolean shock;

    private VoiceOn voiceOn;
    //不支持退位的式子
    private StringBuilder pending = new StringBuilder();
    //最新结算待置空（显示）
    private StringBuilder pending_old = new StringBuilder();

    private FrameLayout full_fl;
    /**
     * Set once the user picks the rate option in the rating dialog; it stops further rating
     * prompts.
     */
    private boolean isHasComment;


    /**
     * Binds the views of activity_main to fields and registers this activity as the click listener
     * for the keypad and the voice and vibration icons. The exit, btn_yes, exit1 and btn_close
     * fields bound here are later rebound by show_Dialog_exit to the dialog's own views.
     */
    private void initView() {
        voice1 = (ImageView) findViewById(R.id.voice1);
        shock_iv =(ImageView) findViewById(R.id.shock_iv);

        exit = (TextView) findViewById(R.id.exit);
        btn_yes = (TextView) findViewById(R.id.exit_app);
        exit1 = (TextView) findViewById(R.id.exit1);
        btn_close = (TextView) findViewById(R.id.btn_close);

        et_output = (EditText) findViewById(R.id.output);
        comment = (TextView) findViewById(R.id.comment);
        comment_yes = (TextView) findViewById(R.id.comment_yes);
        btn_close2 = (TextView) findViewById(R.id.btn_close2);
        btn_equal = (TextView) findViewById(R.id.btn_equal);

        update = (TextView) findViewById(R.id.update);
        update_yes = (TextView) findViewById(R.id.update_yes);
        btn_close3 = (TextView) findViewById(R.id.btn_close3);

        btn_0 = (TextView) findViewById(R.id.btn_0);
        btn_1 = (TextView) findViewById(R.id.btn_1);
        btn_2 = (TextView) findViewById(R.id.btn_2);
        btn_3 = (TextView) findViewById(R.id.btn_3);
        btn_4 = (TextView) findViewById(R.id.btn_4);
        btn_5 = (TextView) findViewById(R.id.btn_5);
        btn_6 = (TextView) findViewById(R.id.btn_6);
        btn_7 = (TextView) findViewById(R.id.btn_7);
        btn_8 = (TextView) findViewById(R.id.btn_8);
        btn_9 = (TextView) findViewById(R.id.btn_9);
        btn_point = (TextView) findViewById(R.id.btn_point);
        btn_clear = (TextView) findViewById(R.id.btn_AC);
        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        btn_plus = (TextView) findViewById(R.id.btn_add);
        btn_minus = (TextView) findViewById(R.id.btn_minus);
        btn_plus_or_minus = (TextView) findViewById(R.id.btn_plus_or_minus);
        btn_multiply = (TextView) findViewById(R.id.btn_multiply);
        btn_divide = (TextView) findViewById(R.id.btn_divide);
        btn_equal = (TextView) findViewById(R.id.btn_equal);
        btn_percent = (TextView) findViewById(R.id.btn_percent);
        et_input = (EditText) findViewById(R.id.input);
        et_deng = (TextView) findViewById(R.id.deng);
        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_point.setOnClickListener(this);
        btn_plus.setOnClickListener(this);
        btn_equal.setOnClickListener(this);
        btn_minus.setOnClickListener(this);
        btn_percent.setOnClickListener(this);
        btn_plus_or_minus.setOnClickListener(this);
        btn_multiply.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_divide.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_divide.setOnClickListener(this);
        voice1.setOnClickListener(this);
        shock_iv.setOnClickListener(this);
    }

    /**
     * Order matters: initView must bind the views before fonts and icons are applied to them, and
     * sharedPreferences is assigned before the launch counter and switches are read from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        handler = new Handler();

        initView();
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/lintelheavy.ttf");
        btn_0.setTypeface(typeFace);
        btn_1.setTypeface(typeFace);
        btn_2.setTypeface(typeFace);
        btn_3.setTypeface(typeFace);
        btn_4.setTypeface(typeFace);
        btn_5.setTypeface(typeFace);
        btn_6.setTypeface(typeFace);
        btn_7.setTypeface(typeFace);
        btn_8.setTypeface(typeFace);
        btn_9.setTypeface(typeFace);
        btn_clear.setTypeface(typeFace);
        btn_point.setTypeface(typeFace);
        btn_plus_or_minus.setTypeface(typeFace);
        btn_plus.setTypeface(typeFace);
        btn_percent.setTypeface(typeFace);
        btn_multiply.setTypeface(typeFace);
        btn_minus.setTypeface(typeFace);
        btn_divide.setTypeface(typeFace);
        et_deng.setTypeface(typeFace);
        btn_equal.setTypeface(typeFace);
        //初始化SDK，加载extra数据
        try{
            // A NullPointerException from SDK initialization is caught and printed, so the rest of
            // onCreate still runs.
            AndroidSdk.onCreate(this);
        }catch (NullPointerException e){
            e.printStackTrace();
        }


        String extraData = AndroidSdk.getExtraData();

        // Both codes default to 1. If the package lookup throws, both stay 1; if only the JSON
        // step fails, houtaiCode stays 1. In either case no update dialog follows.
        versionCode = 1;
        houtaiCode = 1;
        //咨询版本号
        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            JSONObject jsonObject = new JSONObject(extraData);
            houtaiCode = jsonObject.getInt("version");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取评论次数
        sharedPreferences = getSharedPreferences("calculator", Context.MODE_PRIVATE);
        // The update dialog and the rating prompt exclude each other: when a newer version is
        // offered, the launch counter is neither read nor incremented.
        if (houtaiCode > versionCode) {
            show_Dialog_update();
        } else {
            launchCount = sharedPreferences.getInt("isComment", 0);
            isHasComment = sharedPreferences.getBoolean("isHasComment", false);
            // The stored count is read before it is incremented, so the prompt appears on the
            // second to fourth counted launch: the first launch reads 0 and shows nothing, and the
            // fifth reads 4 and shows nothing.
            if (launchCount > 0 && launchCount <= 3 && !isHasComment) {
                show_Dialog_comment();
            }
            launchCount++;
            // commit writes the new count synchronously, so the next onCreate sees it.
            sharedPreferences.edit().putInt("isComment", launchCount).commit();
        }

        //获取声音
        ifvoice = sharedPreferences.getBoolean("ifvoice", true);
        //获取震动
        shock = sharedPreferences.getBoolean("shock", false);

        // The icons mirror the stored switches, so the screen matches the behavior restored from
        // preferences.
        if (ifvoice) {
            voice1.setImageDrawable(getResources().getDrawable(R.drawable.voiceon));
        } else {
            voice1.setImageDrawable(getResources().getDrawable(R.drawable.voiceoff));
        }

        if (shock) {
            shock_iv.setImageDrawable(getResources().getDrawable(R.drawable.shock_on));
        } else {
            shock_iv.setImageDrawable(getResources().getDrawable(R.drawable.shock_off));
        }

        // 语音播放器
        voiceOn = VoiceOn.getInstance();
        // Sounds are prepared once for this activity and released again in onDestroy.
        voiceOn.initSounds(MainActivity.this);
    }

    /**
     * Picks the input font size from the length of the text the field holds at entry, which
     * callers have just set to pending. More than 15 characters gives s20, more than 10 gives s26,
     * more than 8 gives s38, and anything shorter gives s48. The method then redraws pending with
     * operators, '.', '%' and parentheses padded by spaces and colored red.
     */
    public void setTextSize() {
        int et_InputLength = et_input.length();
        if (et_InputLength > 15) {
            et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.s20));
        } else if (et_InputLength > 10) {
            et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.s26));
        } else if (et_InputLength > 8) {
            et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.s38));
        } else {
            et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.s48));
        }
        // 上面显示的字体变色
        String string = pending.toString();
        // The inserted tags contain none of the replaced characters, so later replace calls never
        // alter markup from earlier ones; "3.5+2" comes out as 3 . 5 + 2 with each separator in
        // its own font tag.
        String newString = string.replace("+", "<font color='#c84242'>" + " + " + "</font>").replace("-", "<font color='#c84242'>" + " - " + "</font>").replace("×", "<font color='#c84242'>" + " × " + "</font>").replace("÷", "<font color='#c84242'>" + " ÷ " + "</font>").replace("%", "<font color='#c84242'>" + " % " + "</font>").replace(".", "<font color='#c84242'>" + " . " + "</font>").replace("(", "<font color='#c84242'>" + " ( " + "</font>").replace(")", "<font color='#c84242'>" + " ) " + "</font>");
        et_input.setText(Html.fromHtml(newString));
    }

    //计算
    public String answer() {
        // Evaluates in two stages: eval rewrites the % signs inside pending itself and computes
        // with EvalEx, then dealEquation parses the plain decimal string again and formats it with
        // doubleTrans. For "50%" this gives "0.5".
        CalculatorAlgorithm ca = new CalculatorAlgorithm();
        // Any exception from either stage leaves this default, so the caller receives "ERROR"
        // instead of a crash.
        String feedback = "ERROR";
        try {
            feedback = ca.dealEquation(eval(pending));
        } catch (Exception e) {
        }
        return feedback;
    }

    @Override
    public void onClick(View view) {
        if (shock) {
            // Both ignore flags make the feedback happen even when the view or the system setting
            // has haptics turned off.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        switch (view.getId()) {
            case R.id.shock_iv:
            if (shock )
                {
                shock = false;
                shock_iv.setImageDrawable(getResources().getDrawable(R.drawable.shock_off));
            }else {
                shock = true;
                shock_iv.setImageDrawable(getResources().getDrawable(R.drawable.shock_on));
            }
            // The toggled value is committed at once so the next onCreate restores the same icon
            // and behavior.
            sharedPreferences.edit().putBoolean("shock", shock).commit();
                break;
            case R.id.voice1:
                if (ifvoice) {
                    ifvoice = false;
                    voice1.setImageDrawable(getResources().getDrawable(R.drawable.voiceoff));
                } else {
                    ifvoice = true;
                    voice1.setImageDrawable(getResources().getDrawable(R.drawable.voiceon));
                }
                sharedPreferences.edit().putBoolean("ifvoice", ifvoice).commit();
                break;
            case R.id.btn_multiply:
                if (ifvoice) {
                    voiceOn.playSound("×");
                }
                addFaze("×");
                break;
            case R.id.btn_minus:
                if (ifvoice) {
                    voiceOn.playSound("-");
                }
                addFaze("-");
                break;
            case R.id.btn_point:
                if (ifvoice) {
                    voiceOn.playSound(".");
                }
                // A point is added only right after a digit and only if the current number has
                // none, meaning the last '.' must lie before the last operator. "1.5+2" gets a
                // point because '.' is at 1 and '+' at 3, while "3.1" does not. When nothing is
                // added, the field is still redrawn.
                if (pending.length() != 0) {
                    if ('0' == pending.charAt(pending.length() - 1) || '1' == pending.charAt(pending.length() - 1) || '2' == pending.charAt(pending.length() - 1) || '3' == pending.charAt(pending.length() - 1) || '4' == pending.charAt(pending.length() - 1) || '5' == pending.charAt(pending.length() - 1) || '6' == pending.charAt(pending.length() - 1) || '7' == pending.charAt(pending.length() - 1) || '8' == pending.charAt(pending.length() - 1) || '9' == pending.charAt(pending.length() - 1)) {
                        int plus = pending.lastIndexOf("+");
                        int minus = pending.lastIndexOf("-");
                        int cheng = pending.lastIndexOf("×");
                        int chu = pending.lastIndexOf("÷");
                        int dianWhere = pending.lastIndexOf(".");
                        int maxDian = 0;
                        if (plus > maxDian) {
                            maxDian = plus;
                        }
                        if (minus > maxDian) {
                            maxDian = minus;
                        }
                        if (cheng > maxDian) {
                            maxDian = cheng;
                        }
                        if (chu > maxDian) {
                            maxDian = chu;
                        }
                        // With no operator maxDian stays 0, so any existing point at index 0 or
                        // later blocks a second one, and dianWhere of -1 means there is no point
                        // yet.
                        if (dianWhere >= maxDian && dianWhere != -1) {

                        } else {
                            pending.append(".");
                        }
                    }
                    //旧号淘汰
                    pending_old = pending;
                    //显示在屏幕上
                    et_input.setText(pending);
                    et_input.setSelection(et_input.getText().length());
                    this.setTextSize();
                }
                break;
            case R.id.btn_AC:
                if (ifvoice) {
                    voiceOn.playSound("CLR");
                }
                //是否负号
                oushu = true;
                //式子
                pending = new StringBuilder();
                //不支持式子
                pending_old = new StringBuilder();
                et_input.setText("");
                // Clearing sets the input font to the s20 size and empties the output line as well
                // as both builders.
                et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.s20));
                et_output.setText("");
                break;
            case R.id.btn_0:
                if (ifvoice) {
                    voiceOn.playSound("0");
                }
                // A zero is refused only when pending is non-empty and made entirely of zeros, so
                // "0" stays "0" while "10" becomes "100".
                if (pending.length() > 1) {
                    for (int i = 0; i < pending.length(); i++) {
                        if ('0' != pending.charAt(i)) {
                            addNum("0");
                            break;
                        }
                    }
                } else if (pending.length() == 0 || '0' != pending.charAt(0)) {
                    addNum("0");
                }
                break;
            case R.id.btn_1:
                if (ifvoice) {
                    voiceOn.playSound("1");
                }
                addNum("1");
                break;
            case R.id.btn_2:
                if (ifvoice) {
                    voiceOn.playSound("2");
                }
                addNum("2");

                break;
            case R.id.btn_3:
                if (ifvoice) {
                    voiceOn.playSound("3");
                }
                addNum("3");
                break;
            case R.id.btn_4:
                if (ifvoice) {
                    voiceOn.playSound("4");
                }
                addNum("4");
                break;
            case R.id.btn_5:
                if (ifvoice) {
                    voiceOn.playSound("5");
                }
                addNum("5");
                break;
            case R.id.btn_6:
                if (ifvoice) {
                    voiceOn.playSound("6");
                }
                addNum("6");
                break;
            case R.id.btn_7:
                if (ifvoice) {
                    voiceOn.playSound("7");
                }
                addNum("7");
                break;
            case R.id.btn_8:
                if (ifvoice) {
                    voiceOn.playSound("8");
                }
                addNum("8");
                break;
            case R.id.btn_9:
                if (ifvoice) {
                    voiceOn.playSound("9");
                }
                addNum("9");
                break;
            case R.id.btn_add:
                if (ifvoice) {
                    voiceOn.playSound("+");
                }
                addFaze("+");
                break;
            case R.id.btn_plus_or_minus:
                int lastOperator = -1;
                // If the trailing number already has 15 or more characters (see xianZhi), the key
                // does nothing at all.
                if (xianZhi()) {
                    break;
                }
                // A finished result loses its '=' so the sign change applies to the answer: "8="
                // becomes "(-8)".
                if (pending.length() != 0 && '=' == pending.charAt(pending.length() - 1)) {   //最后一个是=
                    pending.deleteCharAt(pending.length() - 1);
                }
                if (oushu) {
                    int jiaWhere = pending.lastIndexOf("+");
                    int jianWhere = pending.lastIndexOf("-");
                    int chengWhere = pending.lastIndexOf("×");
                    int chuWhere = pending.lastIndexOf("÷");
                    if (jiaWhere > lastOperator) {
                        lastOperator = jiaWhere;
                    }
                    if (jianWhere > lastOperator) {
                        lastOperator = jianWhere;
                    }
                    if (chengWhere > lastOperator) {
                        lastOperator = chengWhere;
                    }
                    if (chuWhere > lastOperator) {
                        lastOperator = chuWhere;
                    }
                    // Right after × or ÷ there is no number to negate, so nothing changes. A
                    // trailing + or - is flipped instead of wrapping anything, and oushu stays
                    // true.
                    if (chengWhere == pending.length() - 1 || chuWhere == pending.length() - 1) {

                    } else {
                        if (jiaWhere == pending.length() - 1) {
                            // 当尾为＋号时，改为-
                            pending.deleteCharAt(pending.length() - 1);
                            pending.append("-");
                        } else if (jianWhere == pending.length() - 1) {
                            // 当尾为-号时，改为+
                            pending.deleteCharAt(pending.length() - 1);
                            pending.append("+");
                        } else if (pending.length() != 0) {
                            // The trailing number after the last operator is wrapped: "12+34"
                            // becomes "12+(-34)". lastOperator starts at -1, so "34" alone becomes
                            // "(-34)".
                            yaofu = pending.substring(lastOperator + 1, pending.length());
                            pending.delete(lastOperator + 1, pending.length());
                            pending.append("(-" + yaofu + ")");
                            // Marks the number as wrapped so the next press takes the else branch
                            // and unwraps it.
                            oushu = false;
                        }
                    }
                } else {
                    // Unwrapping deletes the last "(-" and then the last ")": "12+(-34)" returns
                    // to "12+34".
                    oushu = true;
                    int openPoint = pending.lastIndexOf("(-");
                    pending.delete(openPoint, openPoint + 2);
                    int closePoint = pending.lastIndexOf(")");
                    pending.delete(closePoint, closePoint + 1);
                }
                //旧号淘汰
                pending_old = pending;
                //显示在屏幕上
                et_input.setText(pending);
                et_input.setSelection(et_input.getText().length());

                this.setTextSize();

                break;
            case R.id.btn_divide:
                if (ifvoice) {
                    voiceOn.playSound("÷");
                }
                addFaze("÷");
                break;
            // Pressing = again on a finished result does nothing, because pending still ends with
            // its '=' marker.
            case R.id.btn_equal:
                //判断是否有等号
                if (pending.toString().contains("=")) {
                    break;
                }
                if (pending.length() != 0) {
                    // A dangling operator is completed with its identity value: "5+" is evaluated
                    // as 5+0 and "5×" as 5×1, both giving 5.
                    if ('+' == pending.charAt(pending.length() - 1) || '-' == pending.charAt(pending.length() - 1)) {
                        pending.append("0");
                    } else if ('×' == pending.charAt(pending.length() - 1) || '÷' == pending.charAt(pending.length() - 1)) {
                        pending.append("1");
                    }
                    //旧号淘汰
                    pending_old = new StringBuilder(pending);
                    // pending_old was just copied rather than shared, so it keeps the typed
                    // expression for the output line even though pending is replaced by the answer
                    // and eval edits % signs in the builder it receives.
                    oushu = true;

                    // A digit directly after ')' gets an explicit ×, so "(-3)2" is evaluated as
                    // "(-3)×2" = -6. When nothing changed, pending itself is passed to eval.
                    String pendingWithTimes = pending.toString().replace(")0", ")×0").replace(")1", ")×1").replace(")2", ")×2").replace(")3", ")×3").replace(")4", ")×4").replace(")5", ")×5").replace(")6", ")×6").replace(")7", ")×7").replace(")8", ")×8").replace(")9", ")×9");
                    try {
                        String answer = "";
                        if (pendingWithTimes.equals(pending.toString())) {
                            answer = eval(pending);
                        } else {
                            answer = eval(new StringBuilder(pendingWithTimes));
                        }
                        // The texts "Infinity" and "NaN", like any exception caught below, are
                        // shown as ERROR.
                        if (answer.equals("Infinity") || answer.equals("NaN")) {
                            answer = "ERROR";
                        }
                        // From here pending holds the answer text, and after display an '=' is
                        // appended. That marker makes addNum start a new expression, lets addFaze
                        // and ± continue from the answer, and makes this key ignore repeats.
                        pending = new StringBuilder(answer);
                    } catch (Exception e) {
                        pending = new StringBuilder("ERROR");
                    }
                    //输出结果字体大小
                    if (pending.length() > 15) {
                        // The output size uses the same length steps as setTextSize, measured on
                        // the answer; for example, a 12-character answer selects s26.
                        et_output.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.s20));
                    } else if (pending.length() > 10) {
                        et_output.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.s26));
                    } else if (pending.length() > 8) {
                        et_output.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.s38));
                    } else {
                        et_output.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.s48));
                    }
                    //上面显示的字体变色
                    String newString = pending_old.toString().replace("+", "<font color='#c84242'>" + " + " + "</font>").replace("-", "<font color='#c84242'>" + " - " + "</font>").replace("×", "<font color='#c84242'>" + " × " + "</font>").replace("÷", "<font color='#c84242'>" + " ÷ " + "</font>").replace("%", "<font color='#c84242'>" + " % " + "</font>").replace(".", "<font color='#c84242'>" + " . " + "</font>").replace("(", "<font color='#c84242'>" + " ( " + "</font>").replace(")", "<font color='#c84242'>" + " ) " + "</font>");
                    et_output.setText(Html.fromHtml(newString));
                    et_output.setSelection(et_output.getText().length());
                    //显示结果
                    et_input.setText(pending);
                    //末尾添加=
                    pending.append("=");
                }
                //播报结果
                if (ifvoice) {
                    // The readout plays "=" and then one sound per character of the displayed
                    // answer, so "12" plays "=", "1", "2"; ERROR plays a single sound instead.
                    if ("ERROR".equals(et_input.getText().toString())) {
                        voiceOn.playSound("Error");
                    } else {
                        String[] soundArray = new String[et_input.length() + 1];
                        soundArray[0] = "=";
                        for (int i = 0; i < et_input.length(); i++) {
                            soundArray[i + 1] = String.valueOf(et_input.getText().toString().charAt(i));
                        }
                        voiceOn.playSeqSounds(soundArray);
                    }
                }
                break;
            case R.id.btn_percent:
                // Percent is appended only right after a digit; unlike the other keys it plays no
                // sound.
                if (pending.length() != 0) {
                    if ('0' == pending.charAt(pending.length() - 1) || '1' == pending.charAt(pending.length() - 1) || '2' == pending.charAt(pending.length() - 1) || '3' == pending.charAt(pending.length() - 1) || '4' == pending.charAt(pending.length() - 1) || '5' == pending.charAt(pending.length() - 1) || '6' == pending.charAt(pending.length() - 1) || '7' == pending.charAt(pending.length() - 1) || '8' == pending.charAt(pending.length() - 1) || '9' == pending.charAt(pending.length() - 1)) {
                        pending.append("%");
                    } else {
                        break;
                    }
                    //旧号淘汰
                    pending_old = pending;
                    //显示在屏幕上
                    et_input.setText(pending);
                    et_input.setSelection(et_input.getText().length());
                    this.setTextSize();
                }
                break;
            case R.id.btn_delete:
                if (ifvoice) {
                    voiceOn.playSound("DELETE");
                }
                if (pending.length() > 0) {
                    // 最后一位是）表示负数
                    int closePoint = 0;
                    // A trailing ')' is treated as the end of a "(-…)" wrapper, so delete unwraps
                    // it: "5×(-3)" becomes "5×3". Otherwise one character goes, so right after =
                    // the first delete removes only the hidden '=' and the answer stays on screen.
                    if (")".equals(pending.substring(pending.length() - 1, pending.length()))) {
                        oushu = true;
                        int openPoint = pending.lastIndexOf("(-");
                        pending.delete(openPoint, openPoint + 2);
                        closePoint = pending.lastIndexOf(")");
                        pending.delete(closePoint, closePoint + 1);
                    } else {
                        pending.delete(pending.length() - 1, pending.length());
                    }
                    //旧号淘汰
                    pending_old = pending;
                    //显示在屏幕上
                    et_input.setText(pending);
                    this.setTextSize();
                }
                break;
        }
    }


    /**
     * 添加＋－×÷
     */
    private void addFaze(CharSequence faze) {
        // oushu is reset even when pending is empty; in that case no operator is added, so an
        // expression can never start with one.
        oushu = true;
        if (pending.length() != 0) {
            // A finished result continues as the left operand: "8=" followed by + becomes "8+".
            if ('=' == pending.charAt(pending.length() - 1)) {   //最后一个是=
                pending.deleteCharAt(pending.length() - 1);
            }
            // A trailing operator, including the full-width minus '－', is replaced rather than
            // doubled, so "5+" followed by × becomes "5×".
            if ('+' == pending.charAt(pending.length() - 1) || '-' == pending.charAt(pending.length() - 1) || '－' == pending.charAt(pending.length() - 1) || '×' == pending.charAt(pending.length() - 1) || '÷' == pending.charAt(pending.length() - 1)) {
                //末尾为+-×÷时，去掉末尾符号
                pending.deleteCharAt(pending.length() - 1);
                pending.append(faze);
                //旧号淘汰
                pending_old = pending;
                //显示在屏幕上
                et_input.setText(pending);
            } else {
                // Unclosed parentheses are closed before a new operator, so "2×(-3" followed by +
                // becomes "2×(-3)+"; right after '(' nothing is closed.
                if ('(' != pending.charAt(pending.length() - 1)) {
                    int differentCount = count(String.valueOf(pending), "(") - count(String.valueOf(pending), ")");
                    for (int i = 0; i < differentCount; i++) {
                        pending.append(")");
                    }
                }
                pending.append(faze);
                //旧号淘汰
                pending_old = pending;
                //显示在屏幕上
                et_input.setText(pending);
                this.setTextSize();
            }
        }
    }

    /**
     * 添加数字
     */
    private void addNum(CharSequence num) {
        // A digit after a finished result starts a new expression; the displayed text is checked
        // for '=' as well as pending.
        if (et_input.getText().toString().contains("=") || pending.toString().contains("=")) {
            pending = new StringBuilder();
        }
        if (pending.length() != 0 && "%".equals(pending.charAt(pending.length() - 1))) {
            return;
        }
        // Digits are refused once the trailing number has reached 15 characters.
        if (xianZhi()) {
            return;
        }
        // A digit right after ')' gets an implicit ×, so "(-3)" followed by 5 becomes "(-3)×5".
        if (pending.length() != 0 && ')' == pending.charAt(pending.length() - 1)) {
            pending.append("×");
        }
        oushu = true;
        pending.append(num);
        //旧号淘汰
        pending_old = pending;
        //显示在屏幕上
        et_input.setText(pending);
        et_input.setSelection(et_input.getText().length());
        this.setTextSize();
    }

    //限制输入
    public boolean xianZhi() {
        // Finds the last +, -, × or ÷ and returns true, meaning input is blocked, when the text
        // after it has 15 or more characters. With no operator the whole of pending counts, and
        // the '-' inside "(-…)" counts as an operator. An empty pending returns false. As a side
        // effect it overwrites yaofu.
        int plus = pending.lastIndexOf("+");
        int minus = pending.lastIndexOf("-");
        int cheng = pending.lastIndexOf("×");
        int chu = pending.lastIndexOf("÷");
        int lastOperator = -1;
        if (plus > lastOperator) {
            lastOperator = plus;
        }
        if (minus > lastOperator) {
            lastOperator = minus;
        }
        if (cheng > lastOperator) {
            lastOperator = cheng;
        }
        if (chu > lastOperator) {
            lastOperator = chu;
        }
        if (pending.length() != 0) {
            yaofu = pending.substring(lastOperator + 1, pending.length());
            if (yaofu.length() >= 15) {
                return true;
            }
        }
        return false;
    }


    /**
     * Scratch text used by xianZhi and the ± key; each assigns it before reading it, so no value
     * carries over between uses.
     */
    private String yaofu;

    /**
     * Counts occurrences by restarting the search one position past each hit, so overlapping
     * matches count: "aaa" contains "aa" twice. addFaze uses it with single parentheses to find
     * how many ')' are missing.
     */
    public int count(String str, String target) {
        int i = 0;
        int count = 0;
        while ((i = str.indexOf(target, i)) >= 0) {
            count++;
            i++;
        }
        return count;
    }


    /**
     * Holds the last equation handed to dealEquation; ExpressionParser reads its input from here.
     */
    String str;

    /**
     * Evaluates an equation through ExpressionParser, which reads it from str.
     */
    class CalculatorAlgorithm {
        /**
         * A new parser is built for each call, so its cursor starts at -1 and reads the freshly
         * assigned str from the beginning.
         */
        String dealEquation(String equation) {
            str = equation;
            return new ExpressionParser(MainActivity.this).parse();
        }
    }

    /**
     * Rewrites each % in place in the given builder as a division by 100 followed by ×. It then
     * turns × and ÷ into * and / and evaluates with EvalEx at 32 significant digits, returning the
     * value without exponent notation.
     */
    public String eval(StringBuilder pending) {
        int index = pending.indexOf("%");
        while (true) {
            // A % at the very end becomes "÷100×1", so "50%" is evaluated as 50/100*1 = 0.5.
            if (index == pending.length() - 1) {
                pending = pending.replace(pending.length() - 1, pending.length(), "÷100×1");
            } else if (index == -1) {
                break;
            } else {
                int plus = pending.indexOf("+", index);
                int minus = pending.indexOf("-", index);
                int cheng = pending.indexOf("×", index);
                int chu = pending.indexOf("÷", index);
                int nextOperator = -1;
                if (plus > -1 && (nextOperator == -1 || plus < nextOperator)) {
                    nextOperator = plus;
                }
                if (minus > -1 && (nextOperator == -1 || minus < nextOperator)) {
                    nextOperator = minus;
                }
                if (cheng > -1 && (nextOperator == -1 || cheng < nextOperator)) {
                    nextOperator = cheng;
                }
                if (chu > -1 && (nextOperator == -1 || chu < nextOperator)) {
                    nextOperator = chu;
                }
                // When an operator follows directly, "×1" keeps the product complete: "50%+2"
                // becomes "50÷100×1+2" = 2.5. Otherwise the following number becomes the
                // multiplier: "50%3" becomes "50÷100×3" = 1.5.
                if (index + 1 == nextOperator) {
                    pending = pending.replace(index, index + 1, "÷100×1");   //相当于乘1/100再乘1
                } else {
                    pending = pending.replace(index, index + 1, "÷100×");    //相当于乘1/100
                }
            }
            // The search resumes at the old index, which now holds '÷', so it finds the next % or
            // ends the loop.
            index = pending.indexOf("%", index);
            if (index == -1) {
                break;
            }
        }
        String expression = pending.toString();
        expression = expression.replaceAll("×", "*");//x->*
        expression = expression.replaceAll("÷", "/");//÷->/
        Expression e = new Expression(expression);
        // With 32 significant digits, 1/3 evaluates to 0.33333333333333333333333333333333 (32
        // threes).
        e.setPrecision(32);
        return e.eval().toPlainString();
    }

    /**
     * Returns false only when the last of the symbols + - × ÷ . % ( ) in pending is a '.'. Sorting
     * the last positions puts the largest at the end, and a '.' at or after it can only be that
     * symbol itself. "1.5" gives false, "1.5+2" gives true, and text without symbols gives true.
     */
    private boolean judge() {
        int max = -1;
        int[] maxs = new int["+-×÷.%()".length()];
        for (int i = 0; i < "+-×÷.%()".length(); i++) {
            String fuhao = "" + "+-×÷.%()".charAt(i);
            maxs[i] = pending.lastIndexOf(fuhao);
        }
        Arrays.sort(maxs);
        max = maxs["+-×÷.%()".length() - 1];
        if (max == -1) {
            max = 0;
        }
        if (pending.indexOf(".", max) == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back opens the exit confirmation instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        show_Dialog_exit();
    }

    /**
     * Shows the rating prompt. Choosing to rate stores isHasComment so onCreate stops offering it,
     * closes the dialog and calls AndroidSdk.rateUs; the other two buttons only close it.
     */
    private void show_Dialog_comment() {
        final View view = View.inflate(this, R.layout.comment, null);
        TextView comment_yes = (TextView) view.findViewById(R.id.comment_yes);
        TextView comment_no = (TextView) view.findViewById(R.id.comment_no);
        TextView btn_close = (TextView) view.findViewById(R.id.btn_close2);
        TextView comment = (TextView) view.findViewById(R.id.comment);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/lintelheavy.ttf");
        comment_yes.setTypeface(typeFace);
        comment_no.setTypeface(typeFace);
        comment.setTypeface(typeFace);
        comment_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferences.edit().putBoolean("isHasComment", true).commit();
                dialog2.dismiss();
                AndroidSdk.rateUs();
            }
        });
        comment_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        dialog2 = new AlertDialog.Builder(this, R.style.add_dialog).create();
        // Unlike the exit and update dialogs, this one also closes on a touch outside.
        dialog2.setCanceledOnTouchOutside(true);
        dialog2.show();
        // The custom view is set after show because AlertDialog builds its own layout when first
        // shown, which would replace a view set earlier.
        dialog2.setContentView(view);
    }


    /**
     * Builds the exit confirmation and rebinds the exit, btn_yes, exit1 and btn_close fields to
     * this dialog's views. Outside touches are ignored, so only its buttons close it; confirming
     * dismisses it and finishes the activity.
     */
    private void show_Dialog_exit() {
        final View view = View.inflate(this, R.layout.activity_exit, null);
        exit = (TextView) view.findViewById(R.id.exit);
        btn_yes = (TextView) view.findViewById(R.id.exit_app);
        exit1 = (TextView) view.findViewById(R.id.exit1);
        btn_close = (TextView) view.findViewById(R.id.btn_close);
        TextView exit_no = (TextView) view.findViewById(R.id.exit_no);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/lintelheavy.ttf");
        btn_yes.setTypeface(typeFace);
        exit_no.setTypeface(typeFace);
        exit.setTypeface(typeFace);
        exit1.setTypeface(typeFace);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                finish();
            }
        });
        exit_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        dialog1 = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
        dialog1.setContentView(view);
    }

    /**
     * Offers the update. The confirm button calls Tools.openPlayStore with this package name and
     * leaves the dialog open, while the close and decline buttons dismiss it. It stores the dialog
     * in dialog1, the same field the exit dialog uses.
     */
    private void show_Dialog_update() {

        final View view = View.inflate(this, R.layout.activity_update, null);
        TextView update = (TextView) view.findViewById(R.id.update);
        TextView btn_close3 = (TextView) view.findViewById(R.id.btn_close3);
        TextView update_yes = (TextView) view.findViewById(R.id.update_yes);
        TextView update_no = (TextView) view.findViewById(R.id.update_no);

        //字体改变
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/lintelheavy.ttf");
        update.setTypeface(typeFace);
        update_yes.setTypeface(typeFace);

        update_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.openPlayStore(MainActivity.this, getPackageName());
            }
        });
        btn_close3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        update_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        dialog1 = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
        dialog1.setContentView(view);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sound playback is stopped and its resources released before the activity is torn down; the
     * null check covers an onCreate that ended before voiceOn was assigned.
     */
    @Override
    protected void onDestroy() {
        if (voiceOn != null) {
            // 停止并释放资源
            voiceOn.stopSound();
            voiceOn.cleanup();
        }
        super.onDestroy();
    }
}
