/*
 * Multi-choice weekday dialog. The constructor parses a days string into seven flags and builds an
 * AlertDialog around a DaysPickerView; show() displays it. Confirming with at least one day
 * checked stores the adapter's flags, turns them into day numbers 1 to 7 and passes
 * ReminderData.formatDays of them to the listener. The inner view reads and writes the outer
 * selectedDays, callback and dialog fields directly.
 */
package com.selnotec.main.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.WeekdaySelectAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.viewData.ReminderData;

public class DaysDialog {
    /**
     * Index i stands for day number i + 1.
     */
    private boolean[] selectedDays = {false, false, false, false, false, false, false};
    private AlertDialog dialog = null;
    private OnTextChangedListener callback = null;

    /**
     * E.g. flags true at indices 0 and 2 give {1, 3}. Results come out ascending because the loop
     * walks the flags in order.
     */
    private int[] getSelectedDays() {
        UniqueList<Integer> numbers = new UniqueList<>();

        for (int i = 0; i < selectedDays.length; i++) {
            if (selectedDays[i]) {
                numbers.add(i + 1);
            }
        }

        int[] ret = new int[numbers.size()];
        for (int i = 0; i < numbers.size(); i++) {
            ret[i] = numbers.get(i);
        }
        return ret;
    }

    private void restoreSelection(String days){
        // 恢复初值
        for (int i = 0; i < selectedDays.length; i++) {
            selectedDays[i] = false;
        }

        int[] numbers = ReminderData.parseDays(days);
        // A null parse result leaves all seven days cleared.
        if (numbers == null) return;

        for (int i = 0; i < numbers.length; i++) {
            // Each parsed number must be between 1 and 7, or the index falls outside the array.
            selectedDays[numbers[i] - 1] = true;
        }
    }

    public DaysDialog(BaseActivity act, String daysString, OnTextChangedListener listener) {
        // The selection is restored before the view is built, because DaysPickerView hands
        // selectedDays to its adapter.
        restoreSelection(daysString);
        this.callback = listener;

        // With a null activity no dialog is built, so show() must not be called on such an
        // instance.
        if (act == null) {
            AppLogger.logError("DaysDialog, act is null.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setCancelable(true);
        builder.setView(createContentView(act));
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }


    private View createContentView(BaseActivity activity) {
        return new DaysPickerView(activity).getContentView();
    }

    class DaysPickerView {
        private BaseActivity activity = null;
        private View contentView = null;
        private ListView listView = null;
        private Button yesButton = null;
        private Button noButton = null;
        private WeekdaySelectAdapter adapter = null;

        DaysPickerView(BaseActivity act) {
            activity = act;

            contentView = activity.getLayoutInflater().inflate(R.layout.weekday_multichoice, null);
            listView = (ListView) contentView.findViewById(R.id.listview);
            yesButton = (Button) contentView.findViewById(R.id.btn_yes);
            noButton = (Button) contentView.findViewById(R.id.btn_no);

            adapter = new WeekdaySelectAdapter(activity);
            listView.setAdapter(adapter);

            adapter.setCheckedStates(selectedDays);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.toggleDay(position);
                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing checked, the tap is ignored and the dialog stays open.
                    if (adapter.hasCheckedDay()) {
                        // The adapter's array replaces selectedDays before getSelectedDays reads
                        // it, so the callback sees the new choice.
                        selectedDays = adapter.getCheckedStates();

                        if (callback != null) {
                            callback.onTextChanged(ReminderData.formatDays(getSelectedDays()));
                        }
                        dialog.dismiss();
                    }
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes without calling the listener.
                    dialog.dismiss();
                }
            });
        }

        View getContentView() {
            return contentView;
        }
    }
}
