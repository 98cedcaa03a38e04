/*
 * Holds the layout resource ids the SDK uses for its fragments, dialogs, list rows and custom
 * views, grouped into four nested holders that start out with the SDK's own dsssdk_ layouts.
 * Callers reach the groups through the getters and replace single ids through the group setters.
 * Each setter stores its id and then sets the used flag on the mapper returned by
 * MyDss.getLayoutsMapper(), which creates and caches one mapper on first call, so
 * isLayoutMapperUsed tells whether any layout has been replaced on that shared mapper.
 */
package ru.zaltevio.mydss.sdk.v2;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public final class LayoutMapper {
    private final FragmentsLayouts fragmentsLayouts;
    private final DialogsLayouts dialogsLayouts;
    private final ListsItems listsItems;
    private final CustomViews customViews;
    /**
     * Starts false, and within this file only the group setters change it, each passing true, so
     * once any override is made it stays true unless package code calls
     * setLayoutMapperUsed(false). The flag records calls, not changes: setting an id to its
     * default still marks the mapper as used.
     */
    private boolean layoutMapperUsed;

    /**
     * Package-private, so code outside the package obtains a mapper through MyDss.getLayoutsMapper
     * rather than constructing one; all four groups are built here with their default ids.
     */
    LayoutMapper() {
        fragmentsLayouts = new FragmentsLayouts();
        dialogsLayouts = new DialogsLayouts();
        listsItems = new ListsItems();
        customViews = new CustomViews();

        layoutMapperUsed = false;
    }

    boolean isLayoutMapperUsed() {
        return layoutMapperUsed;
    }

    /**
     * Returns the held group object itself, so setters called on it change the ids this mapper
     * hands out.
     */
    @NonNull
    public CustomViews getCustomViews() {
        return customViews;
    }

    @NonNull
    public DialogsLayouts getDialogs() {
        return dialogsLayouts;
    }

    @NonNull
    public FragmentsLayouts getFragments() {
        return fragmentsLayouts;
    }

    @NonNull
    public ListsItems getListItems() {
        return listsItems;
    }

    /**
     * In a final class, protected gives only package access, so the group setters in this file can
     * flip the flag while outside callers cannot.
     */
    protected void setLayoutMapperUsed(boolean layoutMapperUsed) {
        this.layoutMapperUsed = layoutMapperUsed;
    }

    /**
     * Ids of the layouts for list rows: documents, document pages, operation info and profile
     * info.
     */
    public final static class ListsItems {
        private int documentItemLayout;
        private int operationInfoItemLayout;
        private int profileInfoItemLayout;
        private int documentPageItemLayout;

        ListsItems() {
            documentItemLayout = R.layout.dsssdk_item_document;
            operationInfoItemLayout = R.layout.dsssdk_item_operation_info;
            profileInfoItemLayout = R.layout.dsssdk_item_profile_info;
            documentPageItemLayout = R.layout.dsssdk_item_document_page;
        }

        @LayoutRes
        public int getDocumentItemLayoutId() {
            return documentItemLayout;
        }

        @LayoutRes
        public int getDocumentPageItemLayoutId() {
            return documentPageItemLayout;
        }

        @LayoutRes
        public int getOperationInfoItemLayoutId() {
            return operationInfoItemLayout;
        }

        @LayoutRes
        public int getProfileInfoItemLayoutId() {
            return profileInfoItemLayout;
        }

        /**
         * Stores the id first, then marks the shared mapper from MyDss.getLayoutsMapper(); if no
         * mapper has been cached yet, that call creates one, and the flag is set on it rather than
         * on any other LayoutMapper instance.
         */
        public void setDocumentItemLayoutId(@LayoutRes int documentItemLayout) {
            this.documentItemLayout = documentItemLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setDocumentPageItemLayoutId(int documentPageItemLayout) {
            this.documentPageItemLayout = documentPageItemLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setOperationInfoItemLayoutId(@LayoutRes int operationInfoItemLayout) {
            this.operationInfoItemLayout = operationInfoItemLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setProfileInfoItemLayoutId(@LayoutRes int profileInfoItemLayout) {
            this.profileInfoItemLayout = profileInfoItemLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }
    }

    /**
     * Ids of nine fragment layouts, including the NFC reader layout, each defaulting to the
     * matching dsssdk_fragment_ resource set in the constructor.
     */
    public final static class FragmentsLayouts {
        private int createPasswordFragmentLayout;
        private int scannerFragmentLayout;
        private int profileFragmentLayout;
        private int operationFragmentLayout;
        private int credentialsFragmentLayout;
        private int awaitingDeviceFragmentLayout;
        private int operationInfoFragmentLayout;
        private int documentFragmentLayout;
        private int nfcReaderLayout;

        /**
         * Each field gets its default here, so every getter returns an SDK layout id even if no
         * setter is ever called.
         */
        FragmentsLayouts() {
            createPasswordFragmentLayout = R.layout.dsssdk_fragment_create_password;
            scannerFragmentLayout = R.layout.dsssdk_fragment_scanner;
            profileFragmentLayout = R.layout.dsssdk_fragment_profile;
            operationFragmentLayout = R.layout.dsssdk_fragment_operation;
            credentialsFragmentLayout = R.layout.dsssdk_fragment_credentials;
            awaitingDeviceFragmentLayout = R.layout.dsssdk_fragment_awaiting_device;
            operationInfoFragmentLayout = R.layout.dsssdk_fragment_operation_info;
            documentFragmentLayout = R.layout.dsssdk_fragment_document;
            nfcReaderLayout = R.layout.dsssdk_fragment_nfc_reader;
        }

        @LayoutRes
        public int getAwaitingDeviceFragmentLayoutId() {
            return awaitingDeviceFragmentLayout;
        }

        @LayoutRes
        public int getCreatePasswordFragmentLayoutId() {
            return createPasswordFragmentLayout;
        }

        @LayoutRes
        public int getCredentialsFragmentLayoutId() {
            return credentialsFragmentLayout;
        }

        @LayoutRes
        public int getDocumentFragmentLayoutId() {
            return documentFragmentLayout;
        }

        @LayoutRes
        public int getNfcReaderLayoutId() {
            return nfcReaderLayout;
        }

        @LayoutRes
        public int getOperationFragmentLayoutId() {
            return operationFragmentLayout;
        }

        @LayoutRes
        public int getOperationInfoFragmentLayoutId() {
            return operationInfoFragmentLayout;
        }

        @LayoutRes
        public int getProfileFragmentLayoutId() {
            return profileFragmentLayout;
        }

        @LayoutRes
        public int getScannerFragmentLayoutId() {
            return scannerFragmentLayout;
        }

        /**
         * No check is made on the value: any int, including 0, is stored and returned by the
         * getter as is.
         */
        public void setAwaitingDeviceFragmentLayoutId(@LayoutRes int awaitingDeviceFragmentLayout) {
            this.awaitingDeviceFragmentLayout = awaitingDeviceFragmentLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setCreatePasswordFragmentLayoutId(@LayoutRes int createPasswordFragmentLayout) {
            this.createPasswordFragmentLayout = createPasswordFragmentLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setCredentialsFragmentLayoutId(@LayoutRes int credentialsFragmentLayout) {
            this.credentialsFragmentLayout = credentialsFragmentLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setDocumentFragmentLayoutId(@LayoutRes int documentFragmentLayout) {
            this.documentFragmentLayout = documentFragmentLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setNfcReaderLayoutId(@LayoutRes int nfcReaderLayout) {
            this.nfcReaderLayout = nfcReaderLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setOperationFragmentLayoutId(@LayoutRes int operationFragmentLayout) {
            this.operationFragmentLayout = operationFragmentLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setOperationInfoFragmentLayoutId(@LayoutRes int operationInfoFragmentLayout) {
            this.operationInfoFragmentLayout = operationInfoFragmentLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setProfileFragmentLayoutId(@LayoutRes int profileFragmentLayout) {
            this.profileFragmentLayout = profileFragmentLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setScannerFragmentLayoutId(@LayoutRes int scannerFragmentLayout) {
            this.scannerFragmentLayout = scannerFragmentLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }
    }

    /**
     * Ids of the three dialog layouts: loader, message and security warning.
     */
    public final static class DialogsLayouts {
        private int loaderDialogLayout;
        private int messageDialogLayout;
        private int securityWarningDialogLayout;

        /**
         * Defaults come from the dsssdk_dialog_ resources; replacing one leaves the other two at
         * their defaults.
         */
        DialogsLayouts() {
            loaderDialogLayout = R.layout.dsssdk_dialog_loader;
            messageDialogLayout = R.layout.dsssdk_dialog_message;
            securityWarningDialogLayout = R.layout.dsssdk_dialog_security_warning;
        }

        @LayoutRes
        public int getLoaderDialogLayoutId() {
            return loaderDialogLayout;
        }

        @LayoutRes
        public int getMessageDialogLayoutId() {
            return messageDialogLayout;
        }

        @LayoutRes
        public int getSecurityWarningDialogLayoutId() {
            return securityWarningDialogLayout;
        }

        /**
         * Replacing only the loader layout leaves message and security warning on their defaults,
         * while the shared flag turns true for the whole mapper, not per dialog.
         */
        public void setLoaderDialogLayoutId(@LayoutRes int loaderDialogLayout) {
            this.loaderDialogLayout = loaderDialogLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setMessageDialogLayoutId(@LayoutRes int messageDialogLayout) {
            this.messageDialogLayout = messageDialogLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setSecurityWarningDialogLayoutId(@LayoutRes int securityWarningDialogLayout) {
            this.securityWarningDialogLayout = securityWarningDialogLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }
    }

    public final static class CustomViews {
        private int keyboardLayout;
        private int pinLayout;
        private int menuDocumentViewOptionsLayout;

        /**
         * Defaults are the dsssdk_layout_keyboard, dsssdk_layout_pin and
         * dsssdk_menu_document_view_options layout resources.
         */
        CustomViews() {
            keyboardLayout = R.layout.dsssdk_layout_keyboard;
            pinLayout = R.layout.dsssdk_layout_pin;
            menuDocumentViewOptionsLayout = R.layout.dsssdk_menu_document_view_options;
        }

        public int getKeyboardLayoutId() {
            return keyboardLayout;
        }

        public int getMenuDocumentViewOptionsLayoutId() {
            return menuDocumentViewOptionsLayout;
        }

        public int getPinLayoutId() {
            return pinLayout;
        }

        /**
         * Stores the value and sets the flag on MyDss.getLayoutsMapper(), the same step as the
         * fragment, dialog and list setters.
         */
        public void setKeyboardLayoutId(int keyboardLayout) {
            this.keyboardLayout = keyboardLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        public void setMenuDocumentViewOptionsLayoutId(int menuDocumentViewOptionsLayout) {
            this.menuDocumentViewOptionsLayout = menuDocumentViewOptionsLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }

        /**
         * The pin layout id set here is what getPinLayoutId returns afterwards; the flag set
         * alongside is never cleared by any setter.
         */
        public void setPinLayoutId(int pinLayout) {
            this.pinLayout = pinLayout;
            MyDss.getLayoutsMapper().setLayoutMapperUsed(true);
        }
    }
}
