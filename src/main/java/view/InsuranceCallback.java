package view;

import com.briritor.libperson.entity.InsuranceInfo;

/**
 * Insurance details loaded by InsurancePresenter, or an error; a null error means the number is
 * not bound yet.
 */
public interface InsuranceCallback {

    void showInsuranceInfo(InsuranceInfo info);

    void showInsuranceError(String message);
}
