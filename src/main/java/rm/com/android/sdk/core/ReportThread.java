/*
 * Thread that, once started, sends its one ErrorReport off the caller's thread.
 */
package rm.com.android.sdk.core;

class ReportThread extends Thread {

    final ErrorReport report;

    ReportThread(ErrorReport report) {
        this.report = report;
    }

    @Override
    public void run() {
        report.send();
    }
}
