/*
 * Books a seat on a bus line: it shows the line passed in the intent, lets the user pick a date
 * and, if the line has no fixed start time, a time, then validates the input and posts the
 * booking. A date-only picker builder is made once in initView and reused for each date click.
 * btn_sure checks, in order, that a date is present, that it is at least two days ahead, that a
 * time is present and that a seat count is present. It stops at the first failure with a toast.
 * submitData2Server posts the user id, line id, combined start time and seat count, and closes the
 * screen only when the JSON reply reports success.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import characterpickerlib.TimePickerDialog;

import com.bigkoo.pickerview.TimePickerView;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.BookLine;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class YuyueActivity extends BaseActivity implements View.OnClickListener {

    TimePickerView.Builder builder;// 选择日期
    TextView txt_date, txt_time;
    ClearEditText txt_people_count;

    //显示数据
    TextView txt_startStation;//上车站名
    TextView txt_endStation;//下车站名
    TextView txt_allDistance;//距离
    TextView txt_price;//费用

    /**
     * Taken from the required "line" extra. uid comes from the "uid" extra and is sent as userId.
     */
    BookLine line;
    String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyue);

        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        line = (BookLine) bundle.getSerializable("line");

        initView();
        initEvent();

        txt_startStation.setText(line.start + "");
        txt_endStation.setText(line.end + "");
        txt_allDistance.setText(line.length + "公里");
        txt_price.setText(line.price + "元");
        // This runs after initEvent on purpose: setOnClickListener makes a view clickable, so
        // setClickable(false) only holds because it comes afterwards. A line with a preset
        // startTime therefore keeps its time fixed.
        if (TextUtils.isEmpty(line.startTime)) {
            txt_time.setClickable(true);
        } else {
            txt_time.setClickable(false);
            txt_time.setText(line.startTime);
        }

    }

    private void initView() {

        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_people_count = (ClearEditText) findViewById(R.id.cet_people_count);

        txt_startStation = (TextView) findViewById(R.id.txt_startStation);
        txt_endStation = (TextView) findViewById(R.id.txt_endStation);
        txt_allDistance = (TextView) findViewById(R.id.txt_allDistance);
        txt_price = (TextView) findViewById(R.id.txt_price);

        // 选择日期
        builder = getTimePickerViewBuilder(txt_date);
    }

    public void initEvent() {
        txt_date.setOnClickListener(this);
        txt_time.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_date://选择日期
                showDateDialog(builder);
                break;
            case R.id.txt_time://选择时间
                // The picked string is written as is into txt_time and later joined to the date
                // with a space.
                TimePickerDialog tpdia = new TimePickerDialog(this, "1");
                tpdia.show();
                tpdia.setOnConfirmListener(new TimePickerDialog.OnConfirmListener() {

                    @Override
                    public void selectString(String datetime, String date, String hourString, String minString) {
                        txt_time.setText(datetime + "");
                    }
                });
                break;
            case R.id.btn_sure://验证数据合法性，向后台提交
                String date = txt_date.getText().toString();
                if (TextUtils.isEmpty(date)) {
                    Toast.makeText(this, "请选择出发日期", Toast.LENGTH_LONG).show();
                    break;
                }

                // 选择的是否为>=后天
                boolean isDateOk;
                // Builds the day after tomorrow as zero-padded yyyy-MM-dd, the same format the
                // date picker writes, so plain string comparison orders the dates correctly.
                // Calendar is lenient, so a day past the month's end rolls over: day 30 of a
                // 30-day month plus 2 becomes day 2 of the next month, and the year rolls the same
                // way.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.setTime(new Date());// 设置当前时间
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 2);// 设置为后天
                // MONTH is zero-based, hence the +1. Padding turns month 3 into "03" so the
                // strings compare correctly.
                int month = calendar.get(Calendar.MONTH) + 1;
                String monthStr;
                if (month < 10) {
                    monthStr = "0" + month;
                } else {
                    monthStr = month + "";
                }
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String dayStr = (day < 10) ? "0" + day : day + "";
                // 后天的日期
                String afterTorrow = calendar.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr;
                // In the same month, a chosen day "09" against a limit of "10" compares lower and
                // is rejected. An equal or later date passes.
                isDateOk = (date.compareTo(afterTorrow) >= 0);

                if (!isDateOk) {
                    Toast.makeText(this, "出发日期仅支持后天或后天以后", Toast.LENGTH_LONG).show();
                    break;
                }

                String time = txt_time.getText().toString();
                if (TextUtils.isEmpty(time)) {
                    Toast.makeText(this, "请选择出发时间", Toast.LENGTH_LONG).show();
                    break;
                }
                // Sent as the date and time separated by one space.
                String startTime = date + " " + time;

                String seats = txt_people_count.getText().toString();
                if (TextUtils.isEmpty(seats)) {
                    // The field's hint text doubles as the error message.
                    Toast.makeText(this, txt_people_count.getHint().toString(),
                            Toast.LENGTH_LONG).show();
                    break;
                }



                submitData2Server(startTime, seats);

                break;
            default:
                break;
        }
    }

    /**
     * 数据无误，向后台提交数据
     */
    private void submitData2Server(String startTime, String seats) {
        // A modal progress dialog stays up until either callback dismisses it.
        final Dialog dialog = ProgressDialog.show(this, "", "预约公交");
        AjaxParams params = new AjaxParams();
        params.put("userId", uid);
        params.put("lineId", line.id);
        params.put("startTime", startTime);
        params.put("seats", seats);
        HttpUtils.getSington(context).post(ServerURL.url_bookline, params, false, new HttpUtils.ResultCallBack() {
            @Override
            public void onSuccess(Object t) {

                dialog.dismiss();

                try {
                    // The reply must be JSON. "msg" is always shown, and the screen closes only if
                    // "state" is true. A parse error or missing key is only logged, leaving the
                    // screen open with its input.
                    JSONObject obj = new JSONObject(t.toString());
                    Toast.makeText(YuyueActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                    if (obj.getBoolean("state")){
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the form keeps its entries, so the user can submit again.
                dialog.dismiss();
                showCustomToast("服务器异常");
            }
        });
    }

    @Override
    public void showDateDialog(TimePickerView.Builder builder) {
        TimePickerView pvTime = builder.build();
        // The picker opens on the current date every time, not on the last pick.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    @Override
    public TimePickerView.Builder getTimePickerViewBuilder(final TextView txt_calander) {
        // The type flags enable only the year, month and day columns. A selection writes
        // yyyy-MM-dd into the given TextView, which is the format btn_sure compares against.
        TimePickerView.Builder builder = new TimePickerView.Builder(YuyueActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                txt_calander.setText(getDateToString(date, "yyyy-MM-dd"));
            }
        }).setTitleSize(16).setType(new boolean[]{true, true, true, false, false, false});
        return builder;
    }


    public static String getDateToString(Date time, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat holds mutable state.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(time);
    }

}
