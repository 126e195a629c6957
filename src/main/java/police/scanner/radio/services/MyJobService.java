/*
 * Firebase JobDispatcher service that does no work. onStartJob reports the job finished at once,
 * and onStopJob requests no retry.
 */
package police.scanner.radio.services;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

  private static final String TAG = "MyJobService";

  @Override
  public boolean onStartJob(JobParameters job) {
    return false;
  }


  @Override
  public boolean onStopJob(JobParameters job) {
    return false;
  }
}
