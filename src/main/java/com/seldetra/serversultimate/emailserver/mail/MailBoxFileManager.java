/*
 * Holds one mail session's view of the user store: the selected user name, the envelope sender, a
 * recipient list and a working reference to a UserAccount from UserAccountManager. addUserName
 * must succeed first, because the mailbox methods (counts, sizes, retrieval, unique ids, deletion
 * marks, reset, purge) act only when userName is set and otherwise return null, 0, -1, false or an
 * empty list. Each of them looks the account up again by userName and stores it in the shared user
 * field before use, and the indexed ones check the index against the not-deleted message list.
 */
package com.seldetra.serversultimate.emailserver.mail;

import com.seldetra.serversultimate.emailserver.CommandAnalyser;
import com.seldetra.serversultimate.emailserver.mail.debug.DebugInfo;
import com.seldetra.serversultimate.emailserver.management.EmailServerManager;
import com.seldetra.serversultimate.emailserver.management.user_account.Message;
import com.seldetra.serversultimate.emailserver.management.user_account.UserAccount;
import com.seldetra.serversultimate.emailserver.management.user_account.UserAccountManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MailBoxFileManager {
    private EmailServerManager email_manager;
    private UserAccountManager ua_manager;

    /**
     * Scratch reference overwritten by most methods with the account just looked up; hasMessage
     * reads it, so it must be refreshed right before that check.
     */
    private UserAccount user;
    /**
     * Recipients gathered through addReceptAddresses and kept until clearReceptAddresses;
     * duplicates are stored as given.
     */
    private List<String> recipt_addresses;
    private String mail_from_address;

    /**
     * Set only by a successful addUserName; null means no user is selected and gates the mailbox
     * operations.
     */
    private String userName = null;

    /**
     * Toggled by lockMaildrop and unlockMaildrop.
     */
    private boolean blocked = false;

    private static final boolean DEBUG = true;

    public MailBoxFileManager(EmailServerManager em) {
        email_manager = em;
        ua_manager = email_manager.getUserAccountManager();
        user = null;
        recipt_addresses = new ArrayList<String>();
        DebugInfo.print(DEBUG, "MailBoxFileManager created");
    }

    public synchronized void addReceptAddresses(String addressS) {
        DebugInfo.print(DEBUG, "Email address: " + addressS + " added to recpt_addresses list");
        recipt_addresses.add(addressS);
    }

    /**
     * Selects the session's user: succeeds only when the name is non-empty, an account exists for
     * it and that account is enabled. On any failure userName keeps its earlier value, though user
     * may already have been replaced by the lookup.
     */
    public boolean addUserName(String usr) {
        DebugInfo.print(DEBUG, "addUserName() started");

        if (usr == null || usr.equals("")) {
            DebugInfo.print(DEBUG, "Unable to find a user");
            return false;
        }

        DebugInfo.print(DEBUG, "is a user there?: " + usr);
        if (usr == null) {
            DebugInfo.print(DEBUG, "usr is null");
            return false;
        }
        if (ua_manager == null) {
            DebugInfo.print(DEBUG, "UserAccountManager is null");
            return false;
        }
        user = ua_manager.getUserAccount(usr);

        if (user != null && user.isEnabled()) {
            userName = usr;
            DebugInfo.print(DEBUG, "User found: " + userName);
            return true;
        } else {
            DebugInfo.print(DEBUG, "Unable to find a user");
            return false;
        }
    }

    public synchronized void clearReceptAddresses() {
        DebugInfo.print(DEBUG, "recipt_addresses list is cleared");
        recipt_addresses.clear();
    }

    /**
     * Looks the account up again and asks it to purge the messages marked deleted; with no user
     * selected nothing is removed.
     */
    public synchronized void deleteMarkedMessages() {
        if (userName != null) {

            user = ua_manager.getUserAccount(userName);
            user.removeDeleteMessages();
            DebugInfo.print(DEBUG, "Delete marked messages removed.");
        } else
            DebugInfo.print(DEBUG, "userName is null");

    }

    /**
     * Looks the recipient up by the given name, not the session user, and stores the text only if
     * that account is enabled, so a disabled account drops it.
     */
    public synchronized void deliverMessage(String toUser, String msg) {
        user = ua_manager.getUserAccount(toUser);

        if (user.isEnabled()) {
            DebugInfo.print(DEBUG, toUser + "'s message: " + msg + " is delivered.");
            user.addMessage(msg);
        }
    }

    /**
     * Collects the unique id of each message not marked deleted, in list order, so position k in
     * the result matches index k used by getUniqueId and the other indexed calls.
     */
    public synchronized List<String> getAllUniqueIds() {
        List<String> uniques = new ArrayList<String>();

        if (userName != null) {
            user = ua_manager.getUserAccount(userName);

            Iterator<Message> it = user.getMessagesNotDeleted().iterator();
            while (it.hasNext()) {
                Message message = it.next();
                uniques.add(message.getUniqueId());
            }
            DebugInfo.print(DEBUG, "Assing unique ids to all messages requested.");
        } else
            DebugInfo.print(DEBUG, "userName is null");
        return uniques;
    }

    /**
     * Wraps the address in angle brackets so both bounds exist, then asks
     * CommandAnalyser.getSubstring for the part between '@' and '>'; "bob@host" is passed on as
     * "<bob@host>".
     */
    public synchronized String getDomain(String email) {
        email = "<" + email + ">";
        DebugInfo.print(DEBUG, "getDomain(): " + email);
        return new CommandAnalyser().getSubstring(email, '@', '>');
    }

    /**
     * Index i is zero-based into the not-deleted messages; null comes back for no user or an index
     * out of range, for example i = 3 when three messages remain.
     */
    public synchronized String getEntireMessage(int i) {
        if (userName != null) {
            DebugInfo.print(DEBUG, "Requesting an entire message.");
            user = ua_manager.getUserAccount(userName);
            if (!hasMessage(i)) {
                DebugInfo.print(DEBUG, "No message");
                return null;
            }
            String msg = user.getMessagesNotDeleted().get(i).getMsgText();
            DebugInfo.print(DEBUG, "Entire message: " + msg);
            return msg;
        } else
            DebugInfo.print(DEBUG, "UserName is null");
        return null;
    }

    /**
     * Same lookup as getEntireMessage, but passes noOfLines to the getMsgText overload that
     * returns a list; null means no user or no such message.
     */
    public synchronized List<String> getHeadersOfMessage(int i, int noOfLines) {
        DebugInfo.print(DEBUG, "Top requested.");
        if (userName != null) {
            user = ua_manager.getUserAccount(userName);
            if (!hasMessage(i)) {
                DebugInfo.print(DEBUG, "No message");
                return null;
            }
            return user.getMessagesNotDeleted().get(i).getMsgText(noOfLines);
        } else
            DebugInfo.print(DEBUG, "userName is null");
        return null;
    }

    public synchronized String getMailFromAddress() {
        return mail_from_address;
    }

    /**
     * Reports the account's getAllMessageSize total, or 0 when no user is selected or the lookup
     * finds no account.
     */
    public synchronized int getMaildropSize() {
        DebugInfo.print(DEBUG, "Calc. the size of the maildrop.");
        if (userName != null) {
            user = ua_manager.getUserAccount(userName);
            if (user != null)
                return user.getAllMessageSize();
        }

        DebugInfo.print(DEBUG, "userName is null");
        return 0;
    }

    /**
     * A missing message gives -1, unlike getMaildropSize which falls back to 0; i = 2 with two
     * remaining messages fails the size > i test.
     */
    public synchronized int getMessageSize(int i) {
        DebugInfo.print(DEBUG, "Calc. the size of message in the maildrop.");
        if (userName != null) {
            user = ua_manager.getUserAccount(userName);
            if (user != null) {
                if (i >= 0 && user.getMessagesNotDeleted().size() > i) {
                    Message msg = user.getMessagesNotDeleted().get(i);
                    if (msg != null) {
                        return msg.getMsgSize();
                    }

                }
            }
        }
        DebugInfo.print(DEBUG, "No message");
        return -1;
    }

    /**
     * Counts through countNoOfMessages; 0 when no user is selected.
     */
    public synchronized int getNoOfMessages() {
        DebugInfo.print(DEBUG, "Calc. no. of messages in the maildrop.");
        if (userName != null) {
            user = ua_manager.getUserAccount(userName);
            return user.countNoOfMessages();
        }
        return 0;
    }

    /**
     * Returns the stored password only for a selected user whose account exists and is enabled,
     * otherwise null.
     */
    public synchronized String getPassword() {
        DebugInfo.print(DEBUG, "getPassword() started");
        if (userName != null) {
            user = ua_manager.getUserAccount(userName);

            if (user != null && user.isEnabled()) {
                DebugInfo.print(DEBUG, "Password found.");
                return user.getPassword();

            }
        }
        DebugInfo.print(DEBUG, "Unabled to identify password");
        return null;
    }

    /**
     * Returns the internal list itself, so later add or clear calls show through to any caller
     * still holding it.
     */
    public synchronized List<String> getReceptAddresses() {
        DebugInfo.print(DEBUG, "getReceptAddresses() requested with followings");
        for (Iterator<String> it = recipt_addresses.iterator(); it.hasNext(); ) {
            DebugInfo.print(DEBUG, "Address: " + it.next());
        }
        return recipt_addresses;
    }

    public synchronized String getUniqueId(int i) {
        DebugInfo.print(DEBUG, "Unique id listing requested.");
        if (userName != null) {
            user = ua_manager.getUserAccount(userName);
            if (!hasMessage(i)) {
                DebugInfo.print(DEBUG, "No message");
                return null;
            }
            return user.getMessagesNotDeleted().get(i).getUniqueId();
        } else
            DebugInfo.print(DEBUG, "userName is null");
        return null;
    }

    /**
     * Same bracket wrapping as getDomain, with '<' and '@' as the bounds, so the part before '@'
     * is requested.
     */
    public synchronized String getUserName(String email) {
        email = "<" + email + ">";
        DebugInfo.print(DEBUG, "getUserName(): " + email);
        return new CommandAnalyser().getSubstring(email, '<', '@');
    }

    /**
     * Checks any name without selecting it: userName is untouched, only the user field is
     * replaced.
     */
    public synchronized boolean isUserValid(String usr) {
        user = ua_manager.getUserAccount(usr);

        if (user != null && user.isEnabled()) {
            DebugInfo.print(DEBUG, usr + " is valid.");
            return true;

        }
        DebugInfo.print(DEBUG, usr + " is not valid");
        return false;
    }

    /**
     * Sets blocked and returns it, so the result is always true; unlockMaildrop mirrors this and
     * always returns false.
     */
    public synchronized boolean lockMaildrop() {
        blocked = true;
        return blocked;
    }

    /**
     * Marks rather than removes; the message stays in the account until deleteMarkedMessages, and
     * reset can clear the mark.
     */
    public synchronized boolean markMessageDelete(int i) {
        DebugInfo.print(DEBUG, "Mark the message deleted.");
        if (userName != null) {
            user = ua_manager.getUserAccount(userName);
            if (!hasMessage(i)) {
                DebugInfo.print(DEBUG, "No message");
                return false;
            }
            user.getMessagesNotDeleted().get(i).setDeleted(true);
            return true;
        } else {
            DebugInfo.print(DEBUG, "UserName is null");
        }
        return false;
    }

    /**
     * Walks getMessages, not getMessagesNotDeleted, so messages already marked are reached and
     * unmarked.
     */
    public synchronized void reset() {
        if (userName != null) {
            user = ua_manager.getUserAccount(userName);
            Iterator<Message> it = user.getMessages().iterator();
            while (it.hasNext()) {
                Message message = it.next();
                message.setDeleted(false);
            }
            DebugInfo.print(DEBUG, "Unmark all the messages delete marked.");
        } else
            DebugInfo.print(DEBUG, "userName is null");
    }

    public synchronized void setMailFromAddress(String s) {
        mail_from_address = s;
    }

    public synchronized boolean unlockMaildrop() {
        blocked = false;
        return blocked;
    }

    /**
     * Depends on the caller having just looked up user; false for a null account or i outside 0 to
     * size-1.
     */
    private boolean hasMessage(int i) {
        return user != null && i >= 0 && i < user.getMessagesNotDeleted().size();
    }
}
