/*
 * Callbacks for a payslip list that show or reload SalaryModel items, toggle progress, and report
 * errors with a request code.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.SalaryModel;

import java.util.ArrayList;

public interface IPayslipView {
    void onError(String message, int requestCode);
    void onSetProgressBarVisibility(int visibility);
    void showPayslipItems(ArrayList<SalaryModel> salaryModels);
    void reloadRecyclerView(ArrayList<SalaryModel> salaryModels);
}
