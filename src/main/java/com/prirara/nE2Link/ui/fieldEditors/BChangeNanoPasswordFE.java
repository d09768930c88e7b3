/*
 * Presents a workbench editor for changing the password of a BNanoUser and checks the new password
 * live against a BNanoPasswordStrength policy. The constructor builds a read-only user name field,
 * two password fields with status icons, and one requirement label per active policy rule. Edits
 * in either password field are linked to the modified action, whose handler re-runs the policy
 * check and swaps each label's icon between ok, warning and error. doLoadValue fills the fields
 * from a user. doSaveValue checks again and either writes the new password back to that user or
 * throws a CannotSaveException listing every failed rule.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.nE2Link.security.BNanoPasswordStrength;
import com.prirara.nE2Link.security.BNanoUser;
import com.tridium.ui.util.LabelUtil;
import com.tridium.workbench.fieldeditors.BStringFE;

import javax.baja.gx.BImage;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.enums.BAlign;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Field editor whose loaded value must be a BNanoUser; the policy given at construction stays
 * fixed for the editor's lifetime.
 */
@NiagaraType
@NiagaraAction(
        name = "modified"
)
public class BChangeNanoPasswordFE extends BWbFieldEditor {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Action "modified"

    /**
     * Slot for the {@code modified} action.
     *
     * @see BChangeNanoPasswordFE#modified()
     */
    public static final Action modified = newAction(0, null);

    /**
     * Invoke the {@code modified} action.
     *
     * @see BChangeNanoPasswordFE#modified
     */
    public void modified() {
        invoke(modified, null, null);
    }

    //endregion Action "modified"

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BChangeNanoPasswordFE.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    private BNanoPasswordStrength passwordStrength;

    //region Constructor and implementation
    public BChangeNanoPasswordFE() {
        // Without an explicit policy the editor applies BNanoPasswordStrength.NANO_DEFAULT.
        this(BNanoPasswordStrength.NANO_DEFAULT);
    }

    ;

    /**
     * The instance field initializers run before this body, so all widgets and the lexicon already
     * exist when they are laid out here. The policy is read once here for layout, and labels for
     * rules it does not enforce are never added.
     */
    public BChangeNanoPasswordFE(BNanoPasswordStrength passwordStrength) {
        this.passwordStrength = passwordStrength;
        BGridPane masterPane = new BGridPane(1);
        // Three columns per row: the label and widget from addLabelWidgetPair, then a status cell.
        BGridPane passwordPane = new BGridPane(3);
        userNameFE.setReadonly(true);
        LabelUtil.addLabelWidgetPair(passwordPane, lex.getText("ChangeNanoPasswordFE.user.label"), userNameFE);
        // The user row has no status icon, so an empty widget fills its third column to keep the
        // password rows aligned.
        passwordPane.add(null, new BNullWidget());
        LabelUtil.addLabelWidgetPair(passwordPane, lex.getText("ChangeNanoPasswordFE.new.label"), newPasswordFE);
        passwordPane.add(null, newPasswordIndicator);
        LabelUtil.addLabelWidgetPair(passwordPane, lex.getText("ChangeNanoPasswordFE.confirm.label"), confirmNewPasswordFE);
        passwordPane.add(null, confirmNewPasswordIndicator);
        // One label per row: the headline comes first, then the rule labels in the order upper
        // case, lower case, digits, special characters, length, valid characters.
        BGridPane checkResultsPane = new BGridPane(1);
        {
            String lblText = lex.getText("ChangeNanoPasswordFE.checkResult.headline");
            lblHeadline.setText(lblText);
            checkResultsPane.add(null, lblHeadline);
        }
        // A zero minimum means the rule is off and gets no label; each shown rule starts with the
        // warning icon until the first check replaces it.
        if (passwordStrength.getMinUpperCase() > 0) {
            String lblText = lex.getText("ChangeNanoPasswordFE.checkResult.minUpperCase", new Object[]{passwordStrength.getMinUpperCase()});
            lblMinUpperCase.setText(lblText);
            lblMinUpperCase.setImage(IMAGE_WARNING);
            lblMinUpperCase.setTextToIconAlign(BAlign.left);
            checkResultsPane.add(null, lblMinUpperCase);
        }
        if (passwordStrength.getMinLowerCase() > 0) {
            String lblText = lex.getText("ChangeNanoPasswordFE.checkResult.minLowerCase", new Object[]{passwordStrength.getMinLowerCase()});
            lblMinLowerCase.setText(lblText);
            lblMinLowerCase.setImage(IMAGE_WARNING);
            lblMinLowerCase.setTextToIconAlign(BAlign.left);
            checkResultsPane.add(null, lblMinLowerCase);
        }
        if (passwordStrength.getMinDigits() > 0) {
            String lblText = lex.getText("ChangeNanoPasswordFE.checkResult.minDigits", new Object[]{passwordStrength.getMinDigits()});
            lblMinDigits.setText(lblText);
            lblMinDigits.setImage(IMAGE_WARNING);
            lblMinDigits.setTextToIconAlign(BAlign.left);
            checkResultsPane.add(null, lblMinDigits);
        }
        if (passwordStrength.getMinSpecialChars() > 0) {
            String lblText = lex.getText("ChangeNanoPasswordFE.checkResult.minSpecialChars", new Object[]{passwordStrength.getMinSpecialChars()});
            lblMinSpecialChars.setText(lblText);
            lblMinSpecialChars.setImage(IMAGE_WARNING);
            lblMinSpecialChars.setTextToIconAlign(BAlign.left);
            checkResultsPane.add(null, lblMinSpecialChars);
        }
        if (passwordStrength.getMinLength() > 0) {
            String lblText = lex.getText("ChangeNanoPasswordFE.checkResult.minLength", new Object[]{passwordStrength.getMinLength()});
            lblMinLength.setText(lblText);
            lblMinLength.setImage(IMAGE_WARNING);
            lblMinLength.setTextToIconAlign(BAlign.left);
            checkResultsPane.add(null, lblMinLength);
        }
        {
            String lblText;
            // Picks one of four messages from the two settings. For example, spaces not allowed
            // with a non-empty special character set selects the letters-digits-special-characters
            // text, with that set as its argument. Unlike the minimum rules, this label is always
            // shown.
            if (passwordStrength.getSpacesAllowed() == false && passwordStrength.getAllowedSpecialChars().length == 0) {
                lblText = lex.getText("ChangeNanoPasswordFE.checkResult.validCharsLettersDigits");
            } else if ((passwordStrength.getSpacesAllowed() == false) && (passwordStrength.getAllowedSpecialChars().length > 0))
                lblText = lex.getText("ChangeNanoPasswordFE.checkResult.validCharsLettersDigitsSpecialCharacters", new Object[]{String.valueOf(passwordStrength.getAllowedSpecialChars())}); else if ((passwordStrength.getSpacesAllowed() == true) && (passwordStrength.getAllowedSpecialChars().length > 0))
                lblText = lex.getText("ChangeNanoPasswordFE.checkResult.validCharsLettersDigitsSpacesSpecialCharacters", new Object[]{String.valueOf(passwordStrength.getAllowedSpecialChars())}); else
                lblText = lex.getText("ChangeNanoPasswordFE.checkResult.validCharsLettersDigitsSpaces", new Object[]{String.valueOf(passwordStrength.getAllowedSpecialChars())});
            lblValidChars.setText(lblText);
            lblValidChars.setImage(IMAGE_WARNING);
            lblValidChars.setTextToIconAlign(BAlign.left);
            checkResultsPane.add(null, lblValidChars);
        }
        masterPane.add(null, passwordPane);
        masterPane.add(null, checkResultsPane);
        // Every modified event from either password editor invokes this editor's modified action,
        // which runs doModified, so the icons follow each edit.
        linkTo(newPasswordFE, BNanoPasswordFE.modified, BChangeNanoPasswordFE.modified);
        linkTo(confirmNewPasswordFE, BNanoPasswordFE.modified, BChangeNanoPasswordFE.modified);
        setContent(masterPane);
    }

    /**
     * Handler of the modified action. It marks the editor as changed, then reads the current text
     * of both password fields without committing anything to the user. A null saved password
     * counts as an empty string. The boolean from checkPassword is not used here; only the icon
     * updates matter, and an exception while reading leaves the icons as they were.
     */
    public void doModified() {
        setModified();
        try {
            BNanoPassword savedNewPassword = (BNanoPassword) newPasswordFE.saveValue();
            String newPassword = savedNewPassword != null ? savedNewPassword.getDecryptedPassword() : "";
            BNanoPassword savedConfirmNewPassword = (BNanoPassword) confirmNewPasswordFE.saveValue();
            String confirmNewPassword = savedConfirmNewPassword != null ? savedConfirmNewPassword.getDecryptedPassword() : "";
            checkPassword(newPassword, confirmNewPassword);
        } catch (Exception e) {
        }
    }

    /**
     * Runs the policy check on the new password and sets all six rule icons to ok or warning,
     * whether or not their labels were added. The new password indicator turns ok only when every
     * rule passes; the confirm indicator needs that plus an exact string match. For example, a
     * password that passes all rules but is confirmed with one differing character gives ok on the
     * first indicator, error on the second, and a false result. Any exception also returns false.
     */
    private boolean checkPassword(String newPassword, String confirmNewPassword) {
        try {
            // Null inputs are treated as empty, so the policy check and the equals comparison
            // below get non-null strings.
            if (newPassword == null) {
                newPassword = "";
            }
            if (confirmNewPassword == null) {
                confirmNewPassword = "";
            }
            BNanoPasswordStrength.PasswordCheckResults checkResults = passwordStrength.checkPassword(newPassword);
            lblValidChars.setImage(checkResults.allCharactersValid() ? IMAGE_OK : IMAGE_WARNING);
            lblMinLength.setImage(checkResults.isMinLengthOK() ? IMAGE_OK : IMAGE_WARNING);
            lblMinLowerCase.setImage(checkResults.isMinLowerCaseOK() ? IMAGE_OK : IMAGE_WARNING);
            lblMinUpperCase.setImage(checkResults.isMinUpperCaseOK() ? IMAGE_OK : IMAGE_WARNING);
            lblMinDigits.setImage(checkResults.isMinDigitsOK() ? IMAGE_OK : IMAGE_WARNING);
            lblMinSpecialChars.setImage(checkResults.isMinSpecialCharsOK() ? IMAGE_OK : IMAGE_WARNING);
            newPasswordIndicator.setImage(checkResults.isAllOk() ? IMAGE_OK : IMAGE_ERROR);
            boolean result = checkResults.isAllOk() && newPassword.equals(confirmNewPassword);
            confirmNewPasswordIndicator.setImage(result ? IMAGE_OK : IMAGE_ERROR);
            return result;
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Revalidates independently of the live icons, so a save is refused even if the modified
     * action never ran. The passwords come from the child editors' saveValue with the caller's
     * context. The user is obtained from the given value via as, and it receives the new password
     * only when every rule passes and both entries are equal.
     */
    protected BObject doSaveValue(BObject value, Context cx) throws CannotSaveException {
        BNanoPasswordStrength.PasswordCheckResults checkResults = null;
        boolean allOkAndConfirmed = false;
        boolean confirmed = false;
        try {
            BNanoUser user = (BNanoUser) value.as(BNanoUser.class);
            BNanoPassword password = (BNanoPassword) newPasswordFE.saveValue(cx);
            String decryptedPassword = password != null ? password.getDecryptedPassword() : "";
            BNanoPassword confirmedPassword = (BNanoPassword) confirmNewPasswordFE.saveValue(cx);
            String decryptedConfirmedPassword = confirmedPassword != null ? confirmedPassword.getDecryptedPassword() : "";
            checkResults = passwordStrength.checkPassword(decryptedPassword);
            // Equality here compares the two BNanoPassword objects through BNanoPassword.equals,
            // not the decrypted strings used for the rule check.
            confirmed = BNanoPassword.equals(password, confirmedPassword);
            allOkAndConfirmed = checkResults.isAllOk() & confirmed;
            if (allOkAndConfirmed) {
                user.setPassword(password);
                return user;
            } else {
                // This bare exception is caught by the catch below, which replaces it with one
                // carrying the detailed message.
                throw new CannotSaveException();
            }
        } catch (Exception e) {
            // A non-null checkResults means the policy check ran, so the failure can be described
            // rule by rule. Otherwise an earlier step failed, such as the cast or a saveValue
            // call, and that exception's own message is passed on.
            if (checkResults != null) {
                // The message opens with a headline, then one line per failed rule in the order
                // lower case, upper case, digits, special characters, length, valid characters,
                // and finally the mismatch line if the entries differ. Example: a password that
                // fails only the minimum length rule, confirmed identically, yields just the
                // headline and the length line.
                StringBuilder sb = new StringBuilder("\n" + getLexicon().getText("ChangeNanoPasswordFE.save.checkFailedHeadline"));
                if (checkResults.isMinLowerCaseOK() == false)
                    sb.append("\n" + lex.getText("ChangeNanoPasswordFE.checkResult.minLowerCase", new Object[]{passwordStrength.getMinLowerCase()}));
                if (checkResults.isMinUpperCaseOK() == false)
                    sb.append("\n" + lex.getText("ChangeNanoPasswordFE.checkResult.minUpperCase", new Object[]{passwordStrength.getMinUpperCase()}));
                if (checkResults.isMinDigitsOK() == false)
                    sb.append("\n" + lex.getText("ChangeNanoPasswordFE.checkResult.minDigits", new Object[]{passwordStrength.getMinDigits()}));
                if (checkResults.isMinSpecialCharsOK() == false)
                    sb.append("\n" + lex.getText("ChangeNanoPasswordFE.checkResult.minSpecialChars", new Object[]{passwordStrength.getMinSpecialChars()}));
                if (checkResults.isMinLengthOK() == false)
                    sb.append("\n" + lex.getText("ChangeNanoPasswordFE.checkResult.minLength", new Object[]{passwordStrength.getMinLength()}));
                // The same four-way choice as in the constructor selects the valid-characters
                // text.
                if (checkResults.allCharactersValid() == false) {
                    if (passwordStrength.getSpacesAllowed() == false && passwordStrength.getAllowedSpecialChars().length == 0) {
                        sb.append("\n" + lex.getText("ChangeNanoPasswordFE.checkResult.validCharsLettersDigits"));
                    } else if (passwordStrength.getSpacesAllowed() == false && passwordStrength.getAllowedSpecialChars().length > 0)
                        sb.append("\n" + lex.getText("ChangeNanoPasswordFE.checkResult.validCharsLettersDigitsSpecialCharacters", new Object[]{String.valueOf(passwordStrength.getAllowedSpecialChars())})); else if (passwordStrength.getSpacesAllowed() && passwordStrength.getAllowedSpecialChars().length > 0)
                        sb.append("\n" + lex.getText("ChangeNanoPasswordFE.checkResult.validCharsLettersDigitsSpacesSpecialCharacters", new Object[]{String.valueOf(passwordStrength.getAllowedSpecialChars())})); else
                        sb.append("\n" + lex.getText("ChangeNanoPasswordFE.checkResult.validCharsLettersDigitsSpaces", new Object[]{String.valueOf(passwordStrength.getAllowedSpecialChars())}));
                }
                try {
                    if (confirmed == false)
                        sb.append("\n" + lex.getText("ChangeNanoPasswordFE.checkResult.unequalPasswords"));
                } catch (Exception e1) {
                }
                // The collected lines become the single argument of the save.failed lexicon text.
                throw new CannotSaveException(lex.getText("ChangeNanoPasswordFE.save.failed", new Object[]{sb.toString()}));
            } else {
                throw new CannotSaveException(lex.getText("ChangeNanoPasswordFE.save.failed", new Object[]{e.getMessage()}));
            }
        }
    }

    /**
     * Fills the editor from a BNanoUser; any other value is rejected with a localized runtime
     * exception built from this module's lexicon.
     */
    protected void doLoadValue(BObject value, Context context) throws Exception {
        if (!(value instanceof BNanoUser)) {
            throw new LocalizableRuntimeException(
                    TYPE.getModule().getModuleName(),
                    "ChangeNanoPasswordFE.load.failed",
                    new Object[]{
                            BNanoPassword.TYPE.getTypeSpec().getTypeName(),
                            asObject().getType().getTypeInfo().getTypeName()
                    }
            );
        }
        BNanoUser user = (BNanoUser) value;
        // The user name is shown through a read-only string editor, and doSaveValue never writes
        // it back.
        userNameFE.loadValue(BString.make(user.getNanoName()), context);
        // Both password fields start with the user's stored password, so an untouched form
        // compares that stored password with itself.
        newPasswordFE.loadValue(user.getPassword());
        confirmNewPasswordFE.loadValue(user.getPassword());
        BNanoPassword nanoPassword = user.getPassword();
        String password = nanoPassword != null ? nanoPassword.getDecryptedPassword() : "";
    }
    //endregion Constructor and implementation

    //region Member-Fields

    private String actualCurrentPassword = null;
    /**
     * Child editors; the two password editors are the sources linked to the modified action in the
     * constructor.
     */
    private BStringFE userNameFE = new BStringFE();
    private BNanoPasswordFE newPasswordFE = new BNanoPasswordFE();
    private BNanoPasswordFE confirmNewPasswordFE = new BNanoPasswordFE();
    /**
     * Requirement labels have package access; their texts are set once in the constructor, and
     * checkPassword swaps their icons.
     */
    BLabel lblHeadline = new BLabel();
    BLabel lblMinLength = new BLabel();
    BLabel lblMinUpperCase = new BLabel();
    BLabel lblMinLowerCase = new BLabel();
    BLabel lblMinDigits = new BLabel();
    BLabel lblMinSpecialChars = new BLabel();
    BLabel lblValidChars = new BLabel();
    /**
     * Both indicators start with the error icon until the first check runs.
     */
    private BLabel newPasswordIndicator = new BLabel(IMAGE_ERROR);
    private BLabel confirmNewPasswordIndicator = new BLabel(IMAGE_ERROR);

    private static final BIcon ICON_OK = BIcon.std("ok.png");
    private static final BIcon ICON_WARNING = BIcon.std("warning.png");
    private static final BIcon ICON_ERROR = BIcon.std("error.png");
    /**
     * Images built once from the standard icons and shared by every editor instance.
     */
    private static final BImage IMAGE_OK = BImage.make(ICON_OK);
    private static final BImage IMAGE_WARNING = BImage.make(ICON_WARNING);
    private static final BImage IMAGE_ERROR = BImage.make(ICON_ERROR);

    private static final String BLANK_PASSWORD = "";

    /**
     * Lexicon of this class's module, which supplies all label and message texts.
     */
    private final Lexicon lex = Lexicon.make(BChangeNanoPasswordFE.class);
    //endregion Member-Fields
}
