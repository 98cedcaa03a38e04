/*
 * Base class for the SDK's screens, running a fixed setup once the fragment's view exists. It
 * fetches the view model shared with the host activity and calls mapViews. Only if the returned
 * error type is 0 does it call resetSdkViewsToDefaultParams, then initializeViews, then
 * setAppearance, the last only when an appearance exists and the layout mapper is not in use;
 * otherwise the view model closes with the error. It also wraps the androidx BiometricPrompt
 * behind FingerprintCallback, and onWindowFocusChanged cancels a prompt that was dismissed before
 * it reported a result.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSFragmentOnFocusListenable;

abstract class __ui_fragments_DSSFragment<VIEW_MODEL extends DssViewModel>
        extends Fragment implements DSSFragmentOnFocusListenable {

    /**
     * Each prompt ends in exactly one of these: success with a crypto object, a cancel (user,
     * negative button or system) with its code, or an error message.
     */
    protected interface FingerprintCallback {
        void onSuccess(BiometricPrompt.CryptoObject cryptoObject);
        void onCancelled(int errorCode);
        void onError(String errorMsg);
    }

    private static final String LOG_TAG = "DSSFragment";
    
    /**
     * Read in the constructor, before any view exists, because getRootView needs the layout ids.
     */
    protected LayoutMapper layoutMapper;
    protected View rootView;
    protected VIEW_MODEL viewModel;
    /**
     * The prompt from the latest requireFingerprint call, kept so onWindowFocusChanged can cancel
     * it.
     */
    private BiometricPrompt biometricPrompt;
    /**
     * False from the start of a prompt until an error or success callback arrives.
     */
    private Boolean authHandled = false;

    /**
     * @return view для вставки фрагмента в Activity
     */
    protected abstract View getRootView(LayoutInflater inflater, @Nullable ViewGroup container);

    /**
     * Stops at the first null view and returns error type 42. If none is null it logs each view's
     * resource name and returns type 0.
     */
    protected DSSError checkMappingAllSdkViews(View... mappedViews) {
        for (View v : mappedViews) {
            if (v == null) {
                AppLogger.logError(LOG_TAG, "Error custom mapping view: view not found");
                return new DSSError(42);
            }
            final String viewIdName = getResources().getResourceName(v.getId());
            AppLogger.logDebug(LOG_TAG, "Mapping view ok: " + viewIdName);
        }
        return new DSSError(0);
    }

    /**
     * Вызывается после того как root view готово и вью сопутствующей ему ViewModel
     * @return DSSError ошибка маппинга root view к xml разметке. ошибки не произошло, если
     * тип ошибки равен 0
     */
    @NonNull
    protected abstract DSSError mapViews();
    /**
     * После успешного маппинга разметки сбросить или настроить UI для работы внутри фрагмента
     */
    protected abstract void resetSdkViewsToDefaultParams();
    /**
     * Вызывается после успешного маппинга и настроки начальных параметров layout, готового для
     * дальнейшей настройки пользовательской темы.
     * @param appearance Пользовательская тема для View view элементов
     */
    protected abstract void setAppearance(Appearance appearance);

    /**
     * Для анимации xml можно задать при помощи этого метода
     * @return ресурс анимации xml
     */
    @AnimRes
    protected int getEnterAnimation() {
        // Default used when a subclass has no appearance-specific animation.
        return R.anim.nothing;
    }

    /**
     * <p>
     *     <b>См.Также</b> {@link #getEnterAnimation()}
     * </p>
     */
    @AnimRes
    protected int getExitAnimation() {
        return R.anim.nothing;
    }

    public __ui_fragments_DSSFragment() {
        // The mapper is fetched once per fragment instance.
        layoutMapper = MyDss.getLayoutsMapper();
        AppLogger.logVerbose(LOG_TAG, " -- " + this.getClass().getSimpleName() + "()");
    }

    /**
     * Начальная инициализация View элементов внутри Fragment
     * Логика работы с view, финальные улучшения настройки UI (без задания темы)
     */
    protected void initializeViews() {
        AppLogger.logWarn(LOG_TAG, "Default implementation of initialiseViews() does nothing");
    }

    /**
     * Получить HostActivity за которым зарегистрирован Fragment
     * @return HostActivity
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public BaseDssActivity<VIEW_MODEL> getHostActivity() {
        try {
            // The generic type is not checked at runtime, so only a host that is not a
            // BaseDssActivity at all reaches the catch. A detached fragment gets null from
            // getActivity and returns null.
            return (BaseDssActivity<VIEW_MODEL>) getActivity();
        } catch (ClassCastException e) {
            AppLogger.logErrorException(LOG_TAG,
                    "Caught exception casting Activity to __ui_activities_DSSActivity<?, VIEW_MODEL>",
                    e);
            return null;
        }
    }

    protected VIEW_MODEL getViewModel() {
        return viewModel;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        AppLogger.logVerbose(LOG_TAG, " -- onAttach()");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logVerbose(LOG_TAG, " -- onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        AppLogger.logVerbose(LOG_TAG, " -- onCreateView()");
        // Subclasses inflate their own layout; mapping and setup happen later in onViewCreated.
        return getRootView(inflater, container);
    }

    @Override
    public void onDestroy() {
        AppLogger.logVerbose(LOG_TAG, " -- onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLogger.logVerbose(LOG_TAG, " -- onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        AppLogger.logVerbose(LOG_TAG, " -- onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {
        AppLogger.logVerbose(LOG_TAG, " -- onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logVerbose(LOG_TAG, " -- onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.logVerbose(LOG_TAG, " -- onStart()");

        // Without the coordinator the screen cannot go on, so the whole host activity is finished.
        if (__ui_Coordinator.instance == null) {
            AppLogger.logError(LOG_TAG, "__ui_Coordinator instance is lost");
            requireActivity().finish();
        }
    }

    @Override
    public void onStop() {
        AppLogger.logVerbose(LOG_TAG, " -- onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppLogger.logVerbose(LOG_TAG, " -- onViewCreated()");
        rootView = view;
        // A clickable root takes touches on empty areas itself, so they do not reach views
        // underneath this fragment.
        rootView.setClickable(true);
        rootView.setFocusable(true);

        // Scoped to the activity, so every fragment of the same host gets the same view model
        // instance for the host's view model class.
        viewModel = new ViewModelProvider(requireActivity())
                .get(getHostActivity().getViewModelClass());

        final DSSError errorMapping = mapViews();
        // Type 0 means the mapping succeeded, so the reset, initialize and theme steps all rely on
        // mapped, non-null views.
        if (errorMapping.getType() == 0) {
            resetSdkViewsToDefaultParams();
            initializeViews();
            final Appearance appearance = _MyDssCore.getAppearance();
            // When custom layouts come through the layout mapper, the SDK's theme is not applied
            // over them.
            if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
                appearance.applyTheme(rootView, appearance.views.main);
                setAppearance(appearance);
            }
        }
        else {
            viewModel.closeWithError(errorMapping);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus coming back while a prompt is still waiting for a result means its dialog went
        // away unseen, so the prompt is cancelled.
        if (hasFocus && biometricPrompt != null && !authHandled) {
            AppLogger.logWarn(LOG_TAG, "User had cancelled fingerprint dialog before it was shown");
            biometricPrompt.cancelAuthentication();
        }
    }

    /**
     * Запрос на использование отпечатка пальца.
     *
     * @param cryptoObject   Криптографический объект
     * @param callback       Callback выполнения
     * @param title          Заголовок
     * @param message        Текст сообщения
     * @param negativeButton Текст неактивной кнопки
     *
     * @see #suggestUsingFingerprint(BiometricPrompt.CryptoObject, FingerprintCallback)
     */
    protected void requireFingerprint(
            String title,
            String message,
            String negativeButton,
            BiometricPrompt.CryptoObject cryptoObject,
            FingerprintCallback callback
    ) {
        // Without biometrics the caller gets onError at once and no prompt is created.
        final BiometryKeyHelper biometricManager = BiometryKeyHelper.getInstance();
        final boolean biometryAvailable = biometricManager.isBiometryAvailable();

        if (!biometryAvailable) {
            callback.onError(getString(R.string.dsssdk_error_fingerprint_not_supported));
            return;
        }

        // BIOMETRIC_STRONG
        final int authenticators = 15;

        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setDescription(message)
                .setNegativeButtonText(negativeButton)
                .setAllowedAuthenticators(authenticators)
                .build();

        // Reset before each new prompt so an earlier result does not count for this one.
        authHandled = false;
        // Callbacks run on the main thread through the host's main executor.
        biometricPrompt = new BiometricPrompt(this,
                ContextCompat.getMainExecutor(getHostActivity()), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // Marking the prompt handled stops onWindowFocusChanged from cancelling a prompt
                // that has already ended.
                authHandled = true;
                final String errorMsg = "Biometric auth came to error: " +
                        "code = " + errorCode + "; error = " + errString;
                AppLogger.logWarn(LOG_TAG, errorMsg);
                // 10 - отмена пользователем, 13 - отрицательная кнопка, 5 - отмена
                if (errorCode == 10
                        || errorCode == 13
                        || errorCode == 5) {
                    AppLogger.logInfo(LOG_TAG, "User cancelled submitting fingerprint");
                    callback.onCancelled(errorCode);
                } else {
                    callback.onError(errString.toString());
                }
            }

            @Override
            public void onAuthenticationFailed() {
                AppLogger.logWarn(LOG_TAG, "Authentication with provided fingerprint failed");
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                authHandled = true;
                final BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
                // A successful auth without a crypto object is reported as an error, so onSuccess
                // always receives a non-null object.
                if (cryptoObject == null) {
                    callback.onError(getString(R.string.dsssdk_error_fingerprint_no_crypto_object));
                } else {
                    callback.onSuccess(cryptoObject);
                }
            }
        });

        // The crypto object passed in is bound to this authentication and comes back through the
        // result on success.
        biometricPrompt.authenticate(promptInfo, cryptoObject);
    }

    /**
     * Метод, предлагающий отпечаток пальца на стандартном диалоге
     */
    protected void suggestUsingFingerprint(BiometricPrompt.CryptoObject cryptoObject,
                                           FingerprintCallback fingerprintCallback) {
        // Fills in the SDK's standard title, message and decline text for requireFingerprint.
        requireFingerprint(
                getString(R.string.dsssdk_title_use_fingerprint),
                getString(R.string.dsssdk_message_use_fingerprint),
                getString(R.string.dsssdk_action_no_thanks),
                cryptoObject,
                fingerprintCallback);
    }

}
