/* Stand-in working replacement for QuickBlox 2.x (not served): the in-process QuickBlox server
 * that the other stand-in classes talk to. It keeps, in memory, the sessions, the user accounts,
 * the chat connections of logged-in users, the private messages waiting for offline users, the
 * occupants of each chat room, the history of each dialog and the uploaded files. Messages are
 * delivered at once on the sender's thread, each receiver getting its own copy.
 *
 * Dialog ids: a room jid "<app id>_<dialog id>@<muc domain>" belongs to dialog "<dialog id>"; the
 * private dialog of users a < b is "private_<a>_<b>". */
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class QBLocalServer {

    private static final Object LOCK = new Object();

    private static final Set<String> sSessions = new HashSet<String>();
    private static final Map<Integer, QBUser> sUsers = new LinkedHashMap<Integer, QBUser>();
    private static int sNextUserId = 1;

    private static final Map<Integer, List<QBChatService>> sConnections = new HashMap<Integer, List<QBChatService>>();
    private static final Map<Integer, List<QBChatMessage>> sWaitingMessages = new HashMap<Integer, List<QBChatMessage>>();
    private static final Map<String, List<QBGroupChat>> sRoomOccupants = new HashMap<String, List<QBGroupChat>>();
    private static final Map<String, List<QBChatMessage>> sDialogHistory = new HashMap<String, List<QBChatMessage>>();
    private static long sNextMessageId = 1;

    private static final Map<Integer, StoredFile> sFiles = new HashMap<Integer, StoredFile>();
    private static int sNextFileId = 1;

    private static class StoredFile {
        String name;
        byte[] data;
        boolean publicAccess;
    }

    private QBLocalServer() {
    }

    /** Forgets everything the server keeps. */
    public static void reset() {
        synchronized (LOCK) {
            sSessions.clear();
            sUsers.clear();
            sNextUserId = 1;
            sConnections.clear();
            sWaitingMessages.clear();
            sRoomOccupants.clear();
            sDialogHistory.clear();
            sNextMessageId = 1;
            sFiles.clear();
            sNextFileId = 1;
        }
    }

    // Sessions

    public static String openSession() {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (LOCK) {
            sSessions.add(token);
        }
        return token;
    }

    public static boolean closeSession(String token) {
        synchronized (LOCK) {
            return sSessions.remove(token);
        }
    }

    public static boolean isSessionOpen(String token) {
        synchronized (LOCK) {
            return token != null && sSessions.contains(token);
        }
    }

    // Users

    /**
     * Stores a new account and answers it without its password, or null when the login is empty or
     * taken. The server gives the id, unless the caller sets a free one (to seed known accounts).
     */
    public static QBUser signUp(QBUser user) {
        synchronized (LOCK) {
            if (user.getLogin() == null || user.getLogin().length() == 0 || findByLogin(user.getLogin()) != null) {
                return null;
            }
            QBUser account = new QBUser(user);
            if (user.getId() != null && !sUsers.containsKey(user.getId())) {
                sNextUserId = Math.max(sNextUserId, user.getId() + 1);
            } else {
                account.setId(sNextUserId++);
            }
            sUsers.put(account.getId(), account);
            return withoutPassword(account);
        }
    }

    /** The account with this login and password, without its password, or null. */
    public static QBUser signIn(String login, String password) {
        synchronized (LOCK) {
            QBUser account = findByLogin(login);
            if (account == null || !equal(account.getPassword(), password)) {
                return null;
            }
            return withoutPassword(account);
        }
    }

    public static QBUser getUser(int userId) {
        synchronized (LOCK) {
            QBUser account = sUsers.get(userId);
            return (account != null) ? withoutPassword(account) : null;
        }
    }

    static QBUser checkChatLogin(QBUser user) {
        synchronized (LOCK) {
            QBUser account = (user.getId() != null) ? sUsers.get(user.getId()) : findByLogin(user.getLogin());
            if (account == null || !equal(account.getPassword(), user.getPassword())) {
                return null;
            }
            return withoutPassword(account);
        }
    }

    // Chat

    /** Registers a logged-in connection and answers the private messages that waited for its user. */
    static List<QBChatMessage> connect(QBChatService connection) {
        int userId = connection.getUser().getId();
        synchronized (LOCK) {
            List<QBChatService> connections = sConnections.get(userId);
            if (connections == null) {
                connections = new ArrayList<QBChatService>();
                sConnections.put(userId, connections);
            }
            if (!connections.contains(connection)) {
                connections.add(connection);
            }
            List<QBChatMessage> waiting = sWaitingMessages.remove(userId);
            return (waiting != null) ? waiting : new ArrayList<QBChatMessage>();
        }
    }

    static void disconnect(QBChatService connection) {
        synchronized (LOCK) {
            List<QBChatService> connections = sConnections.get(connection.getUser().getId());
            if (connections != null) {
                connections.remove(connection);
            }
        }
    }

    /**
     * Delivers a private message from one user to another: to every chat connection of the
     * recipient, or, while the recipient is offline, kept until the recipient logs in.
     */
    public static void sendPrivateMessage(int senderId, int recipientId, QBChatMessage message) {
        List<QBChatService> receivers;
        QBChatMessage sent = new QBChatMessage(message);
        synchronized (LOCK) {
            stamp(sent, senderId);
            sent.setRecipientId(recipientId);
            sent.setDialogId(privateDialogId(senderId, recipientId));
            if (sent.isSaveToHistory()) {
                keep(sent);
            }
            List<QBChatService> connections = sConnections.get(recipientId);
            receivers = (connections != null) ? new ArrayList<QBChatService>(connections) : new ArrayList<QBChatService>();
            if (receivers.isEmpty()) {
                List<QBChatMessage> waiting = sWaitingMessages.get(recipientId);
                if (waiting == null) {
                    waiting = new ArrayList<QBChatMessage>();
                    sWaitingMessages.put(recipientId, waiting);
                }
                waiting.add(new QBChatMessage(sent));
            }
        }
        for (QBChatService receiver : receivers) {
            receiver.receivePrivateMessage(new QBChatMessage(sent));
        }
    }

    static void joinRoom(String roomJid, QBGroupChat chat) {
        synchronized (LOCK) {
            List<QBGroupChat> occupants = sRoomOccupants.get(roomJid);
            if (occupants == null) {
                occupants = new ArrayList<QBGroupChat>();
                sRoomOccupants.put(roomJid, occupants);
            }
            if (!occupants.contains(chat)) {
                occupants.add(chat);
            }
        }
    }

    static void leaveRoom(String roomJid, QBGroupChat chat) {
        synchronized (LOCK) {
            List<QBGroupChat> occupants = sRoomOccupants.get(roomJid);
            if (occupants != null) {
                occupants.remove(chat);
            }
        }
    }

    /** Delivers a room message to every joined occupant, the sender too, keeping it when asked. */
    public static void sendGroupMessage(int senderId, String roomJid, QBChatMessage message) {
        List<QBGroupChat> receivers;
        QBChatMessage sent = new QBChatMessage(message);
        synchronized (LOCK) {
            stamp(sent, senderId);
            sent.setDialogId(roomDialogId(roomJid));
            if (sent.isSaveToHistory()) {
                keep(sent);
            }
            List<QBGroupChat> occupants = sRoomOccupants.get(roomJid);
            receivers = (occupants != null) ? new ArrayList<QBGroupChat>(occupants) : new ArrayList<QBGroupChat>();
        }
        for (QBGroupChat receiver : receivers) {
            receiver.deliver(new QBChatMessage(sent));
        }
    }

    /** The kept messages of a dialog, sorted and paged as the builder says (insertion order otherwise). */
    public static ArrayList<QBChatMessage> getDialogMessages(String dialogId, QBRequestGetBuilder builder) {
        List<QBChatMessage> kept;
        synchronized (LOCK) {
            List<QBChatMessage> history = sDialogHistory.get(dialogId);
            kept = (history != null) ? new ArrayList<QBChatMessage>(history) : new ArrayList<QBChatMessage>();
        }
        if (builder != null && "date_sent".equals(builder.getSortField())) {
            final boolean descending = builder.isSortDescending();
            Collections.sort(kept, new Comparator<QBChatMessage>() {
                @Override
                public int compare(QBChatMessage m1, QBChatMessage m2) {
                    int order = (m1.getDateSent() < m2.getDateSent()) ? -1 : ((m1.getDateSent() == m2.getDateSent()) ? 0 : 1);
                    return descending ? -order : order;
                }
            });
        }
        int skip = (builder != null) ? Math.max(0, builder.getPagesSkip()) : 0;
        int limit = (builder != null) ? builder.getPagesLimit() : 0;
        ArrayList<QBChatMessage> page = new ArrayList<QBChatMessage>();
        for (int i = skip; i < kept.size() && (limit <= 0 || page.size() < limit); i++) {
            page.add(new QBChatMessage(kept.get(i)));
        }
        return page;
    }

    public static String roomDialogId(String roomJid) {
        String local = roomJid;
        int at = local.indexOf('@');
        if (at >= 0) {
            local = local.substring(0, at);
        }
        int underscore = local.indexOf('_');
        return (underscore >= 0) ? local.substring(underscore + 1) : local;
    }

    public static String privateDialogId(int userId1, int userId2) {
        return "private_" + Math.min(userId1, userId2) + "_" + Math.max(userId1, userId2);
    }

    // Files

    public static QBFile storeFile(String name, byte[] data, boolean publicAccess) {
        synchronized (LOCK) {
            StoredFile file = new StoredFile();
            file.name = name;
            file.data = data.clone();
            file.publicAccess = publicAccess;
            int fileId = sNextFileId++;
            sFiles.put(fileId, file);
            return new QBFile(fileId, name, data.length);
        }
    }

    /** The content of a stored file, or null. */
    public static byte[] readFile(int fileId) {
        synchronized (LOCK) {
            StoredFile file = sFiles.get(fileId);
            return (file != null) ? file.data.clone() : null;
        }
    }

    private static void stamp(QBChatMessage message, int senderId) {
        message.setId(String.valueOf(sNextMessageId++));
        message.setSenderId(senderId);
        if (message.getDateSent() == 0) {
            message.setDateSent(System.currentTimeMillis());
        }
    }

    private static void keep(QBChatMessage message) {
        List<QBChatMessage> history = sDialogHistory.get(message.getDialogId());
        if (history == null) {
            history = new ArrayList<QBChatMessage>();
            sDialogHistory.put(message.getDialogId(), history);
        }
        history.add(new QBChatMessage(message));
    }

    private static QBUser findByLogin(String login) {
        for (QBUser account : sUsers.values()) {
            if (equal(account.getLogin(), login)) {
                return account;
            }
        }
        return null;
    }

    private static QBUser withoutPassword(QBUser account) {
        QBUser copy = new QBUser(account);
        copy.setPassword(null);
        return copy;
    }

    private static boolean equal(String a, String b) {
        return (a == null) ? b == null : a.equals(b);
    }
}
