/*
 * Callbacks for showing a single payslip as a SalaryModel list, toggling progress and reporting
 * errors.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.SalaryModel;

import java.util.ArrayList;

public interface IPayslipInfoView {
    void onError(String message, int requestCode);
    void onSetProgressBarVisibility(int visibility);
    void showSinglePayslip(ArrayList<SalaryModel> salaryModels);
}
