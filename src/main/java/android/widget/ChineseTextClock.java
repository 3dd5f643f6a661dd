/*
 * Shows an Android TextClock's time as one part of the traditional Chinese two-hour reckoning
 * instead of digits. Every text update goes through setText, which trims the text and passes it to
 * convertToChineseTime. That method parses it with timeParser and, depending on position, returns
 * the hour's branch name, the 初/正 half marker or the quarter numeral. timeParser has to match the
 * current format, so both constructors and both format setters rebuild it after the superclass
 * call. Text that fails to parse, or a position other than 0, 1 or 2, yields an empty string.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 中文文本时钟控件，支持将时间转换为中文显示。
 */
@RemoteViews.RemoteView
public class ChineseTextClock extends android.widget.TextClock {

    public final String tag = "ChineseTextClock";
    /**
     * Always a 24-hour "HH:mm" or "HH:mm:ss" pattern, chosen by initTimeParser.
     */
    public SimpleDateFormat timeParser;
    /**
     * Selects what convertToChineseTime returns: 0 (the default) gives the hour name, 1 the half
     * marker and 2 the quarter; any other value gives empty text.
     */
    public int position;

    public ChineseTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimeParser();
    }

    public ChineseTextClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTimeParser();
    }

    @Override
    public void setFormat12Hour(CharSequence format) {
        super.setFormat12Hour(format);
        initTimeParser();
    }

    @Override
    public void setFormat24Hour(CharSequence format) {
        super.setFormat24Hour(format);
        initTimeParser();
    }

    /**
     * 设置时间显示位置（0：时，1：半时，2：刻）。
     */
    @android.view.RemotableViewMethod
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Log.i(tag, "setText() text = " + text);
        // Null or blank text is cleared directly with a NORMAL buffer, so no parsing is attempted.
        String text1 = text != null ? text.toString().trim() : "";
        if (text1.isEmpty()) {
            super.setText("", BufferType.NORMAL);
            return;
        }
        String chineseTime = convertToChineseTime(text1);
        super.setText(chineseTime, type);
    }

    /**
     * 将时间字符串转换为中文时间表达。
     */
    public final String convertToChineseTime(String originalTime) {
        String chineseTime = "";
        try {
            // parse must match the pattern from the start of the string; for "13:37" it gives hour
            // 13 and minute 37.
            Date date = timeParser.parse(originalTime);
            int hour = date.getHours();
            int minute = date.getMinutes();
            // With "13:37", position 0 gives 未, 1 gives 初 and 2 gives 三.
            switch (position) {
                case 0:
                    chineseTime = chineseHour(hour);
                    break;
                case 1:
                    chineseTime = chineseHalf(hour);
                    break;
                case 2:
                    chineseTime = chineseQuarter(minute);
                    break;
            }
            Log.i(tag, "convertToChineseTime() originalTime = " + originalTime
                    + ", mPosition = " + position + ", chineseTime = " + chineseTime);
        } catch (ParseException e) {
            // On failure the empty initial value is returned, so the clock shows blank text.
            Log.e(tag, "convertToChineseTime() catch_ParseException", e);
        }
        return chineseTime;
    }

    /**
     * 初始化时间解析格式。
     */
    public final void initTimeParser() {
        Log.i(tag, "initTimeParser()");
        // The 12-hour format is checked first and the 24-hour format only when that is null. Only
        // whether the chosen format contains "ss" matters, so seconds are parsed when the
        // displayed text has them.
        String format = getFormat12Hour() != null ? getFormat12Hour().toString() :
                (getFormat24Hour() != null ? getFormat24Hour().toString() : "HH:mm");
        timeParser = format.contains("ss") ?
                new SimpleDateFormat("HH:mm:ss", Locale.getDefault()) :
                new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    /**
     * 根据小时返回对应中文时辰表达。
     */
    public final String chineseHour(int hour) {
        // Each pair of consecutive hours shares a branch, with 23 and 0 wrapping together; hours
        // outside 0–23 get 未知.
        switch (hour) {
            case 23:
            case 0:
                return "子";
            case 1:
            case 2:
                return "丑";
            case 3:
            case 4:
                return "寅";
            case 5:
            case 6:
                return "卯";
            case 7:
            case 8:
                return "辰";
            case 9:
            case 10:
                return "巳";
            case 11:
            case 12:
                return "午";
            case 13:
            case 14:
                return "未";
            case 15:
            case 16:
                return "申";
            case 17:
            case 18:
                return "酉";
            case 19:
            case 20:
                return "戌";
            case 21:
            case 22:
                return "亥";
            default:
                return "未知";
        }
    }

    /**
     * 判断“正”或“初”。
     */
    public final String chineseHalf(int hour) {
        // Odd hours open a two-hour period (初) and even hours close it (正), e.g. 23 → 初, 0 → 正.
        return hour % 2 != 0 ? "初" : "正";
    }

    /**
     * 根据分钟获取刻数（一至四）。
     */
    public final String chineseQuarter(int minute) {
        // Integer division maps minutes 0–14 to index 0, 15–29 to 1, 30–44 to 2 and 45–59 to 3, so
        // minute 37 gives 2 → 三.
        return chineseNumeral(minute / 15);
    }

    /**
     * 获取中文数字描述（一二三四）。
     */
    public final String chineseNumeral(int number) {
        // Indexes are zero-based, so 0 becomes 一; anything outside 0–3 becomes empty.
        switch (number) {
            case 0:
                return "一";
            case 1:
                return "二";
            case 2:
                return "三";
            case 3:
                return "四";
            default:
                return "";
        }
    }
}
