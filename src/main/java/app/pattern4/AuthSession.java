/*
 * Drives pattern authentication, registration and release by submitting tasks to a PatternService
 * and turning their outcomes into handler messages for the UI. initialize must run first, because
 * it stores the client, device, auth type and try limit that later calls splice into task keys,
 * and it starts the digest lookup. Each operation records a currentAction label, hands the service
 * a callback bound to this session, and routes submission failures to onError. onError maps the
 * exception type to an error view model plus a follow-up message and posts it as message 103.
 */
package app.pattern4;

import android.content.Context;
import android.os.Handler;

import app.pattern.KeyRemovalTask;
import app.pattern.PatternAuthenticator;
import app.pattern.PatternDigestTask;
import app.pattern.PatternRegisterTask;
import app.pattern.PatternVerifyTask;
import app.pattern3.AuthConfig;
import app.pattern3.DebugLog;
import app.prefs.ApiClient;
import errors.AuthException;
import errors.ServiceException;
import errors.InvalidStateException;
import handler.ErrorDispatcher;
import logging.ErrorLogger;
import patternerror.PatternMismatchException;
import patternerror.PatternNotFoundException;
import service.PatternService;
import app.viewmodel.ErrorViewModel;
import app.viewmodel.Presenter;
import app.viewmodel.LabelViewModel;
import app.viewmodel.PatternViewModel;

import java.util.Arrays;

import org.alvivik.mobile.authenticator.R;

/**
 * 패턴 인증/등록/해지를 담당하는 프레젠터.
 */
public class AuthSession extends ErrorDispatcher {
  private final Context context;
  private final ApiClient resourceProvider;
  private final PatternService patternService;

  /**
   * Counts down from maxTryCount on each mismatch outside registration confirmation; reset sets it
   * to -1.
   */
  private int tryCount;
  private String clientId;
  private String deviceId;
  private String authType;
  /**
   * Holds the first entry between the two register calls of a two-step registration.
   */
  private byte[] savedPattern;
  private int maxTryCount;
  private boolean retryAllowed;
  /**
   * True only while an authenticate call made for registration is pending; a mismatch in that
   * state asks for registration again instead of spending a try, and clears the flag.
   */
  private boolean awaitingConfirm = false;
  /**
   * Label used in log lines; each operation overwrites it, so anything logged after forceRelease
   * carries the forced-release label.
   */
  private String currentAction;

  public AuthSession(Context context, Handler handler) throws ServiceException, AuthException {
    super(handler);
    this.context = context;
    this.resourceProvider = new ApiClient(context);
    this.patternService = new PatternService(context);
    this.patternService.start();
  }

  @Override
  protected void onError(Exception e) {
    Presenter viewModel;
    // Pattern mismatches are the only case that consumes tries; the other branches attach
    // follow-up 102 and leave the counter alone.
    if (e instanceof PatternMismatchException) {
      DebugLog.log("[PatternPresenter] " + currentAction + " 실패 - 패턴 미일치(tryCount=" + tryCount + ")");
      if (AuthConfig.isEnabled()) {
        // This extra PatternViewModel is posted before the error model, so the UI receives two 103
        // messages in that order.
        handler.obtainMessage(103, new PatternViewModel(true)).sendToTarget();
      }
      if (awaitingConfirm) {
        viewModel = new ErrorViewModel(resourceProvider.getString(R.string.pattern_ex_not_match_reg_again));
        viewModel.setFollowUp(handler.obtainMessage(204));
        awaitingConfirm = false;
      } else {
        // Example: maxTryCount 5 and tryCount 5; the first mismatch drops tryCount to 4 and the
        // text gets 1 and 5, and the fifth mismatch reaches 0 and enters the limit branch.
        tryCount--;
        if ("bio".equals(authType)) {
          viewModel = new ErrorViewModel(resourceProvider.getString(R.string.pattern_ex_not_match));
        } else {
          viewModel = new ErrorViewModel(resourceProvider.getFormattedString(R.string.pattern_ex_not_match_cnt,
              maxTryCount - tryCount, maxTryCount));
        }
        // At or below zero the error carries follow-up 203; for non-bio types with retryAllowed
        // set, forceRelease also runs and replaces currentAction.
        if (tryCount <= 0) {
          viewModel.setFollowUp(handler.obtainMessage(203));
          if (!"bio".equals(authType) && retryAllowed) {
            forceRelease();
          }
        }
      }
    } else if (e instanceof PatternNotFoundException) {
      ErrorLogger.getInstance().log("[PatternPresenter] " + currentAction + " 실패 - 패턴 미존재", e);
      viewModel = new ErrorViewModel(resourceProvider.getString(R.string.pattern_ex_not_exist));
      viewModel.setFollowUp(handler.obtainMessage(102));
    } else if (e instanceof ServiceException) {
      ErrorLogger.getInstance().log("[PatternPresenter] " + currentAction + " 실패", e);
      viewModel = new ErrorViewModel(resourceProvider.getString(R.string.err_unprocessable));
      viewModel.setFollowUp(handler.obtainMessage(102));
    } else {
      ErrorLogger.getInstance().log("[PatternPresenter] " + currentAction + " 실패", e);
      viewModel = new ErrorViewModel(resourceProvider.getString(R.string.default_err_message_no_retry));
      viewModel.setFollowUp(handler.obtainMessage(102));
    }
    // Every branch ends here, so each call posts exactly one error view model, with any follow-up
    // attached to it.
    handler.obtainMessage(103, viewModel).sendToTarget();
  }

  // ===== 인증/등록/해지 =====

  public void authenticate(byte[] keyMaterial1, byte[] keyMaterial2, boolean isRegistration) {
    currentAction = isRegistration ? "패턴등록인증" : "패턴인증";
    awaitingConfirm = isRegistration;
    try {
      // Submission exceptions are caught here and passed to onError, so they produce the same
      // error messages as other failures.
      patternService.execute(new PatternAuthenticator(context, authType, clientId, deviceId,
          keyMaterial1, keyMaterial2, isRegistration, new AuthCallback(this)));
    } catch (AuthException | InvalidStateException e) {
      onError(e);
    }
  }

  public void release(byte[] keyMaterial1, byte[] keyMaterial2) {
    currentAction = "패턴해지";
    try {
      // Release keys the pattern as clientId_deviceId, without the auth type.
      patternService.execute(new PatternVerifyTask(authType, clientId + "_" + deviceId,
          keyMaterial1, keyMaterial2, new ReleaseCallback(this)));
    } catch (AuthException | InvalidStateException e) {
      onError(e);
    }
  }

  public void forceRelease() {
    currentAction = "패턴강제해지";
    try {
      // Forced release prefixes the auth type: authType bio, clientId c1 and deviceId d1 give
      // bio_c1_d1.
      patternService.execute(new KeyRemovalTask(authType + "_" + clientId + "_" + deviceId,
          new ForceReleaseCallback(this)));
    } catch (AuthException | InvalidStateException e) {
      onError(e);
    }
  }

  public int getRemainingTries() {
    // Returns the tries already spent: maxTryCount 5 with tryCount 3 gives 2.
    return maxTryCount - tryCount;
  }

  /** 입력된 패턴을 핸들러로 전달한다 */
  public void publishPatternHex(byte[] keyMaterial1) {
    DebugLog.log("[PatternPresenter] 패턴값 전달");
    // Posts the bytes directly as message 101 without involving the service.
    handler.obtainMessage(101, keyMaterial1).sendToTarget();
  }

  // ===== 초기화 =====

  public void initialize(String userId, String clientId, String deviceId, int maxTryCount,
                         String authType, boolean enableBiometric) {
    this.clientId = clientId;
    this.deviceId = deviceId;
    // The counter restarts at the limit, and dropping savedPattern keeps a half-finished two-step
    // registration from carrying over.
    this.tryCount = maxTryCount;
    this.savedPattern = null;
    this.maxTryCount = maxTryCount;
    this.authType = authType;
    this.retryAllowed = enableBiometric;
    try {
      // InitCallback receives the result and posts a PatternViewModel built from the returned
      // bytes.
      patternService.execute(new PatternDigestTask(userId, clientId, deviceId, new InitCallback(this)));
    } catch (AuthException | InvalidStateException e) {
      onError(e);
    }
  }

  // ===== 상태 정리 =====

  public void reset() {
    patternService.clear();
    this.clientId = null;
    this.deviceId = null;
    this.tryCount = -1;
    if (savedPattern != null) {
      // The buffer is zeroed before the reference is dropped, so the stored entry does not stay
      // readable in memory.
      Arrays.fill(savedPattern, (byte) 0);
      savedPattern = null;
    }
    this.authType = null;
    this.retryAllowed = false;
  }

  public void register(byte[] keyMaterial1, byte[] keyMaterial2, boolean isRetry) {
    currentAction = "패턴등록";
    // When isRetry is false, the entry is registered straight away with no confirmation step.
    if (isRetry) {
      Presenter viewModel;
      // 첫 입력은 보관하고 재입력을 요청, 두 번째 입력은 보관된 값과 비교한다
      if (savedPattern == null) {
        savedPattern = new byte[keyMaterial2.length];
        System.arraycopy(keyMaterial2, 0, savedPattern, 0, keyMaterial2.length);
        viewModel = new LabelViewModel(R.string.pattern_guide_reg_again);
        handler.obtainMessage(103, viewModel).sendToTarget();
        return;
      } else {
        boolean matches = true;
        for (int i = 0; i < savedPattern.length; i++) {
          // The length check comes first, so a shorter second entry short-circuits before indexing
          // past its end; the loop does not stop at the first difference.
          if (keyMaterial2.length != savedPattern.length || keyMaterial2[i] != savedPattern[i]) {
            matches = false;
          }
        }
        // The saved copy is wiped whether or not the entries matched, so after a mismatch the next
        // call starts over as a first entry.
        Arrays.fill(savedPattern, (byte) 0);
        savedPattern = null;

        if (!matches) {
          if (AuthConfig.isEnabled()) {
            handler.obtainMessage(103, new PatternViewModel(true)).sendToTarget();
          }
          DebugLog.log("[PatternPresenter] 패턴등록 실패 - 패턴 미일치");
          viewModel = new ErrorViewModel(resourceProvider.getString(R.string.pattern_ex_not_match_reg_again));
          viewModel.setFollowUp(handler.obtainMessage(204));
          handler.obtainMessage(103, viewModel).sendToTarget();
          return;
        }
      }
    }
    try {
      // Reached when isRetry is false or the second entry matched; the key is clientId_deviceId.
      patternService.execute(new PatternRegisterTask(context, authType, clientId + "_" + deviceId,
          keyMaterial1, keyMaterial2, new RegisterCallback(this)));
    } catch (AuthException | InvalidStateException e) {
      onError(e);
    }
  }
}
