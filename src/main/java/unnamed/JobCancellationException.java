/*
 * Cancellation exception that carries the job it came from. Equality and hashing cover the
 * message, job and cause, toString adds the job, and no stack trace is recorded.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Job;

import java.util.concurrent.CancellationException;

public final class JobCancellationException extends CancellationException {
  public final transient Job job;

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof JobCancellationException)) {
      return false;
    }
    JobCancellationException other = (JobCancellationException) obj;
    if (!Intrinsics.areEqual(other.getMessage(), getMessage())) {
      return false;
    }
    // A missing job compares as the null sentinel
    Object otherJob = other.job;
    Object thisJob = this.job;
    return Intrinsics.areEqual(otherJob == null ? AppUtils2.NULL_SENTINEL : otherJob, thisJob == null ? AppUtils2.NULL_SENTINEL : thisJob) && Intrinsics.areEqual(other.getCause(), getCause());
  }

  @Override
  public final Throwable fillInStackTrace() {
    // Skipping the usual capture makes creating these exceptions cheap, and the stack trace is
    // always empty.
    setStackTrace(new StackTraceElement[0]);
    return this;
  }

  @Override
  public final int hashCode() {
    String message = getMessage();
    // Throws NullPointerException when the message is null, so hashCode needs a message.
    message.getClass();
    int hashCode = message.hashCode() * 31;
    Object job = this.job;
    // Mixes message, job and cause with factor 31. A missing job hashes as the null sentinel,
    // matching equals.
    int hashCode2 = ((job == null ? AppUtils2.NULL_SENTINEL : job).hashCode() + hashCode) * 31;
    Throwable cause = getCause();
    return hashCode2 + (cause == null ? 0 : cause.hashCode());
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(super.toString());
    sb.append("; job=");
    Object job = this.job;
    if (job == null) {
      job = AppUtils2.NULL_SENTINEL;
    }
    sb.append(job);
    return sb.toString();
  }

  public JobCancellationException(String message, Throwable cause, Job job) {
    super(message);
    this.job = job;
    // The cause is attached through initCause because the superclass constructor takes only a
    // message. It stays unset when null.
    if (cause != null) {
      initCause(cause);
    }
  }
}
