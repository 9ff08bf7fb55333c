/*
 * Lets the user pick a day on a calendar and opens ArchiveNewsActivity for that day, passing it as
 * the "news_date" extra in year-month-day form. The selected date starts as today and each
 * calendar change overwrites it, so the search button always sends the last day picked.
 */
package com.caltario.television.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;

import androidx.fragment.app.Fragment;

import com.caltario.television.R;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.view.ArchiveNewsActivity;

public class ArchiveFragment extends Fragment {
    private CalendarView calendarView;
    private Button searchButton;
    private String selectedDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archive, container, false);
        // This default is used if the search button is pressed before the calendar is touched.
        selectedDate = AppUtils.getTodayDate();

        calendarView = view.findViewById(R.id.calendarView);
        searchButton = view.findViewById(R.id.btn_search_archive);

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months are zero-based, so one is added, and day and month are
                // zero-padded to two digits. For example, month 2 and day 5 become "03" and "05",
                // giving year-03-05.
                String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                String month_date = (month+1) < 10 ? "0" + (month + 1) : "" + (month + 1);
                selectedDate = year + "-" + month_date + "-" + day;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentArchive = new Intent(getActivity(), ArchiveNewsActivity.class);
                intentArchive.putExtra("news_date", selectedDate);
                startActivity(intentArchive);
            }
        });

        return view;
    }
}
