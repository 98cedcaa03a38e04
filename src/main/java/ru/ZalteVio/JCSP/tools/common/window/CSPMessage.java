/*
 * Shows a provider message in a Material alert dialog, replacing known provider texts with
 * localized resource strings and limiting how often license-expiry notices appear. The one- and
 * two-argument constructors run that replacement. The three-argument constructor keeps the text as
 * given and lets the caller choose whether an OK button is shown. onCreateDialog builds the dialog
 * with OK and Cancel buttons that end it with result 0 or 1. fill() clicks OK automatically once
 * the dialog is on screen. ifMustBeShown() checks a timestamp shared under TIME_LOCK to decide
 * whether a repeated expiry notice should be suppressed.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;

import ru.ZalteVio.JCSP.CSPInternalConfig;
import ru.alrotia.JCSP.R;

public class CSPMessage extends CSPDialog {

    /**
     * Set by the show listener, so it stays null until the dialog is actually displayed.
     */
    private Button btOk;

    /** Текст, который будет отображен пользователю.
     *  Исходно message установлен jcsp-ой, но его уточняет GUI.
     */
    private String                  replacedMessage;

    /** Признак, установлена ли кнопка "Ok" на данном окошке. */
    private boolean                 okEnabled = true;


    /** Создание окошка с сообщением; наличие кнопки "Ok" задается параметром. */
    public CSPMessage( String message, boolean cancellable, boolean okEnabled ) {
        // No replacement runs here, so the text is shown verbatim and isExpiredLicenseMsg is not
        // set by this constructor.
        super( -1, message, 0, cancellable );
        this.replacedMessage = message;
        this.okEnabled = okEnabled;
    }

    public CSPMessage( String message ) {
        super( -1, message, 0, false );
        replaceCSPMessage();
    }

    public CSPMessage( String message, boolean cancellable ) {
        super( -1, message, 0, cancellable );
        replaceCSPMessage();
    }

    /* (non-Javadoc)
     * @see ru.ZalteVio.JCSP.tools.common.window.CSPDialog#fill()
     */
    @Override
    public void fill() {
        Log.v( "CSP_DIALOG", "fill() DIALOG_MESSAGE : press Ok..." );
        // Симулируем нажатие кнопки "Ок".
        if( btOk != null )
            btOk.post( () -> btOk.performClick() );
    }

    /** Заменяет короткое сообщение JCSP-провайдера на более подробное и понятное. */
    private void replaceCSPMessage() {
        Context context = CSPInternalConfig.getApplicationContext();
        // Falls back to the original text when no pattern below matches; only the first matching
        // branch applies.
        replacedMessage = userMessage;

        if( userMessage.contains("Signing with GOST") )
          {
            // A GOST message that also contains "Generate" maps to the key-generation text; any
            // other GOST message maps to the signing text.
            if( userMessage.contains("Generate") )
                replacedMessage =
                    context.getString( R.string.GeneratingKey2001 );
            else
                replacedMessage =
                    context.getString( R.string.SigningKey2001 );
          }

        else if( userMessage.contains("expires in less than two months") )
          {
            replacedMessage =
                context.getString( R.string.CSPExpireInTwoMonth );
            isExpiredLicenseMsg = true;
          }

        else if( userMessage.contains("expires in less than a month") )
          {
            replacedMessage =
                context.getString( R.string.CSPExpireInMonth );
            isExpiredLicenseMsg = true;
          }

        else if( userMessage.contains("expires in less than a week") )
          {
            replacedMessage =
                context.getString( R.string.CSPExpireInWeek );
            isExpiredLicenseMsg = true;
          }

        else if( userMessage.contains("expires in less than a day") )
          {
            replacedMessage =
                context.getString( R.string.CSPExpireInDay );
            isExpiredLicenseMsg = true;
          }

        else if( userMessage.contains("expired or not yet valid") )
          {
            replacedMessage =
                context.getString( R.string.CSPExpired );
            isExpiredLicenseMsg = true;
          }

        else if( userMessage.contains("not set or corrupted") )
          {
            replacedMessage =
                context.getString( R.string.CSPCorrupted );
            isExpiredLicenseMsg = true;
          }
        Log.v( "CSP_DIALOG",
            "replaceCSPMessage(), message about expired license: " + isExpiredLicenseMsg );
        // Records when an expiry notice was produced, under the same lock that ifMustBeShown reads
        // it with.
        if( isExpiredLicenseMsg )
            synchronized( TIME_LOCK ) {
                lastExpiredLicenseAppearance
                    = Calendar.getInstance().getTimeInMillis();
            }
    }

    /** Проверка возможности отображения. */
    @Override
    protected boolean ifMustBeShown() {
    // Non-expiry messages skip the throttle and are always shown.
    if( isExpiredLicenseMsg )
        synchronized( TIME_LOCK ) {
            Log.v( "CSP_DIALOG",
                "ifMustBeShown(), lastExpiredLicenseAppearance: " + lastExpiredLicenseAppearance
                + ", startTime: " + startTime );
            // The timeout is in seconds and the timestamps are in milliseconds, hence the factor
            // of 1000. For example, with a 60-second timeout, a notice produced 30000 ms after
            // startTime gives 30000 <= 60000, so it is hidden.
            if( lastExpiredLicenseAppearance - startTime <=
                (TIMEOUT_LICENSE_EXPIRED * 1000L) )
              {
                Log.v( "CSP_DIALOG",
                    "ifMustBeShown(), license message can be hidden." );
                return false;
              }
            Log.v( "CSP_DIALOG",
                "ifMustBeShown(), updating start time and show dialog." );
            // Moving startTime forward starts a new suppression window from this notice.
            startTime = lastExpiredLicenseAppearance;
        }

        return true;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        Log.v( "CSP_DIALOG", "onCreateDialog(), setting message: " + userMessage );
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder( requireActivity() )
            .setTitle( this.getDialogTitle() )
            .setMessage( replacedMessage );

        if( okEnabled )
            builder.setPositiveButton(
                android.R.string.ok,
                (dialog, which) -> {
                    Log.v( "CSP_DIALOG", "OK has been pressed." );
                    // Result code 0 means OK; Cancel below passes 1.
                    endDialog( 0, null );
                } );

        if( cancelEnabled )
            builder.setNegativeButton(
                android.R.string.cancel,
                (dialog, which) -> {
                    Log.v( "CSP_DIALOG", "Cancel has been pressed." );
                    endDialog( 1, null );
                } );

        final AlertDialog dialog = builder.create();
        // getButton is only read once the dialog is shown, which is why fill() checks btOk for
        // null.
        dialog.setOnShowListener( (d) -> btOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE) );
        Log.v( "CSP_DIALOG", "onCreateDialog() end." );

        return dialog;
    }
}
