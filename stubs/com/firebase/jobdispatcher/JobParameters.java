// Stand-in for Firebase JobDispatcher (not served here).
package com.firebase.jobdispatcher;

public interface JobParameters {
}
