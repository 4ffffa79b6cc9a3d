package com.brivazo.base.comservice.api;

/**
 * The profile module's service ("mgj_com_service_profile"): the reminders a web page sets and
 * cancels (their JSON as the page gives it).
 */
public interface IProfileService {

    void showRemind(String remindJson);

    void cancelRemind(String remindJson);
}
