/*
 * Drives the legacy 1:1 chat against the in-process QBLocalServer and the test ApiServer. Before
 * each test, freshChat resets the chat backend, signs up the second account and registers its chat
 * id with the backend, so that account appears in the chat list; closeChat clears both again
 * afterwards. The helpers read the conversation from the list adapter and find the input panel's
 * buttons by type and order. One test buys and downloads a sticker set, then trades text, a
 * sticker and a photo both ways and checks the server logs and the reloaded history. The other
 * checks that the chat identity follows the next user after a logout.
 */
package com.dallario.show.muse.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.beyondz.android.library.BZNetwork;
import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.server.ApiServer;
import com.dallario.show.muse.shop.StickerDetailsActivityTest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBLocalServer;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.content.model.QBFile;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** A 1:1 chat of the older generation: text, a sticker and a photo each way, and the history. */
@Config(qualifiers = "w400dp-h2400dp")
public class ChatActivityTest extends AppTest {

    /** Mia's chat id, given when her own device signed her up. */
    static int miaQbId;

    @Before
    public void fresh() throws Exception {
        freshApp();
        // The id is kept in the static field because the test body needs it as the sender of the
        // incoming messages.
        miaQbId = freshChat(server);
    }

    @After
    public void closeChat() {
        // The service singleton and the local server both keep state between tests, so each is
        // cleared or the next test would find the old session.
        QBChatService.getInstance().destroy();
        QBLocalServer.reset();
    }

    /**
     * A fresh chat service as the app's start opens it (MyApplication), with Mia's chat account:
     * her device signed her up as AppManager.loginQbChat does and told the backend her chat id.
     */
    static int freshChat(ApiServer server) throws Exception {
        QBLocalServer.reset();
        QBChatService.getInstance().destroy();
        Context app = RuntimeEnvironment.getApplication();
        // The framework is set up before the session is created, in the order the app's start
        // uses, and both before the sign-up.
        ChatManager.getInstance(app).initQuickbloxFramework();
        ChatManager.getInstance(app).createQuickbloxSession();
        QBUser mia = new QBUser();
        mia.setLogin("smp_00000002");
        mia.setPassword("20000000_pms");
        mia.setFullName("Mia Chen");
        // The id is the one the local server assigns at sign-up; it is the chat id posted to the
        // backend and returned to the caller.
        int id = QBLocalServer.signUp(mia).getId();
        // The call passes a token from the second account's own sign-in, so the chat id is stored
        // on that account and not the test user's.
        post(server, "/legacy/user/qb-chat-id", "qb_chat_id", String.valueOf(id), "access_token", legacyToken(server, "mia@example.com", "mia-pass-2"));
        return id;
    }

    /** Mia's access token, from the email sign-in of her own device. */
    static String legacyToken(ApiServer server, String email, String password) throws Exception {
        // The password is sent encoded with BZNetwork.encodeStringWithKey2, not in plain text.
        String answer = post(server, "/legacy/user/login-email", "email", email, "password",
                BZNetwork.encodeStringWithKey2(password, "YOUR_PASSWORD_ENCODE_KEY"));
        // Only the access_token field is read; if the answer lacks it, get returns null and
        // getAsString throws.
        return new Gson().fromJson(answer, JsonObject.class).get("access_token").getAsString();
    }

    static String post(ApiServer server, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // form holds name and value pairs in turn: ("a","1","b","2") adds a=1 and b=2, while an
        // odd count throws on form[i + 1].
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        // The body is returned whatever the HTTP status, so a failed call shows up only where the
        // caller parses it.
        return new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).post(body.build()).build())
                .execute().body().string();
    }

    /** Signs in, opens the home with its chat list on the right and waits for the chat to sign in. */
    static ContentActivity openChatList(String email, String password) throws Exception {
        ContentActivityTest.legacySignIn(email, password);
        final ContentActivity content = (ContentActivity) start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        // The header's right button is used only after the chat service reports a login and the
        // button is shown; its click opens the chat list.
        waitFor(() -> QBChatService.getInstance().isLoggedIn() && content.findViewById(R.id.header_button_right).isShown());
        content.findViewById(R.id.header_button_right).performClick();
        return content;
    }

    /** A message from Mia's device: the properties ChatManager gives a private message. */
    static QBChatMessage fromMia(int type, String body) {
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        // chat_type "0" marks a private message; msg_type carries the caller's type, which the
        // test sets to 1 for text, 101 for a sticker and 2 for a photo.
        message.setProperty("chat_type", "0");
        message.setProperty("msg_type", String.valueOf(type));
        // These user ids are backend ids, 2 for the sender and 1 for the test user, and differ
        // from the chat ids that route the message.
        message.setProperty("sender_user_id", "2");
        message.setProperty("sender", "Mia Chen");
        message.setProperty("recipient_user_id", "1");
        // The current time is the timestamp, so each incoming message follows those already in the
        // conversation.
        message.setProperty("custom_timestamp", String.valueOf(System.currentTimeMillis()));
        return message;
    }

    /** The conversation as shown: "me:" or "Mia Chen:" and the text, sticker or photo of each message. */
    static List<String> conversation(ChatActivity chat) {
        List<String> lines = new ArrayList<>();
        StickyListHeadersAdapter adapter = ((StickyListHeadersListView) chat.findViewById(R.id.conversation_list_view)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ChatMessage m = (ChatMessage) adapter.getItem(i);
            // Send type 1 marks this device's own messages; others are labelled with the sender's
            // name. Type 2 is a photo, shown by file name since it has no text.
            String who = m.getSendType() == 1 ? "me" : m.getSenderString();
            lines.add(who + ": " + (m.getType() == 2 ? "photo " + m.getFileName() : m.getText()));
        }
        return lines;
    }

    /** Taps one of the panel's buttons: 0 photo, 1 stickers, 2 send. */
    static void tap(ChatInputPanel panel, int button) {
        // The panel's first child must be its button bar; only ImageButtons are counted, in child
        // order, so index 0, 1 and 2 match photo, stickers and send.
        android.view.ViewGroup bar = (android.view.ViewGroup) panel.getChildAt(0);
        List<android.view.View> buttons = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof android.widget.ImageButton) buttons.add(bar.getChildAt(i));
        buttons.get(button).performClick();
    }

    static EditText input(ChatInputPanel panel) {
        android.view.ViewGroup bar = (android.view.ViewGroup) panel.getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof EditText) return (EditText) bar.getChildAt(i);
        // Returns null when the bar has no EditText, and the caller would then fail on setText.
        return null;
    }

    @Test
    public void sendsAndReceivesTextStickersAndPhotosAndReloadsTheHistory() throws Exception {
        final ContentActivity content = openChatList("test@example.com", "secret123");
        // the "Happy Notes" stickers, bought and downloaded in the sticker shop
        final AppManager appManager = AppManager.getInstance(content);
        appManager.getUpdatedStickerProductsFromServer();
        waitFor(() -> appManager.loadAllStickerProducts().size() == 2);
        com.dallario.show.muse.shop.StickerProduct set = null;
        // The loop keeps the product with set id 1; if none matches, set stays null and the
        // purchase below throws.
        for (com.dallario.show.muse.shop.StickerProduct p : appManager.loadAllStickerProducts()) if (p.getSetId() == 1) set = p;
        final com.dallario.show.muse.shop.StickerProduct happyNotes = set;
        // Purchase and download each finish in the background, so each is waited on before the
        // next step.
        appManager.purchaseStickerProduct(happyNotes.getSetId());
        waitFor(() -> appManager.hasUserPurchaseSticker(happyNotes));
        appManager.downloadStickers(happyNotes);
        waitFor(() -> appManager.hasUserDownloadStickers(happyNotes));

        final ListView chats = content.findViewById(R.id.chatlist_friend_list);
        waitFor(() -> texts(chats).startsWith("Mia Chen\n"));
        chats.getChildAt(0).performClick();
        final ChatActivity chat = next(content, ChatActivity.class);
        final int myQbId = QBChatService.getInstance().getUser().getId();
        ChatInputPanel panel = chat.findViewById(R.id.chat_input_panel);

        // text, both ways
        input(panel).setText(" Shall we practise?\n");
        tap(panel, 2);
        QBLocalServer.sendPrivateMessage(miaQbId, myQbId, fromMia(1, "Yes, at six!"));
        // One row per message, so the sent text and the reply make 2.
        waitFor(() -> conversation(chat).size() == 2);

        // a sticker, both ways
        tap(panel, 1);
        final GridView stickers = StickerDetailsActivityTest.findGrid(panel.getChatStickerView());
        // The set shows 4 stickers; index 2 is the third, which appears as "[sticker:1:3.png]" in
        // the assertion below.
        waitFor(() -> stickers.getChildCount() == 4);
        stickers.getChildAt(2).findViewById(R.id.sticker_image_view).performClick();
        QBChatMessage sticker = fromMia(101, "[sticker:1:4.png]");
        // The size is given in the "{width,height}" form that the incoming photo also uses.
        sticker.setProperty("file_dimension", "{16.0,16.0}");
        QBLocalServer.sendPrivateMessage(miaQbId, myQbId, sticker);
        waitFor(() -> conversation(chat).size() == 4);

        // a photo, both ways
        tap(panel, 0);
        // Tapping the photo button starts a picker; its intent is kept so that receiveResult can
        // answer that same request.
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "piano.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40×30 PNG is written so there is image data to send; the same bytes back the
            // incoming photo, whose dimension is {40.0,30.0}.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // picked from a provider that gives no file path, as document pickers do
        Uri picked = FileProvider.getUriForFile(chat, chat.getPackageName() + ".fileprovider", picture);
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> conversation(chat).size() == 5);
        // The stored file's id is referenced both by the file_id property and by the attachment
        // below.
        QBFile file = QBLocalServer.storeFile("mia-sheet.jpg", java.nio.file.Files.readAllBytes(picture.toPath()), false);
        // A photo message has no body; the conversation shows it by file name.
        QBChatMessage photo = fromMia(2, null);
        photo.setProperty("file_id", String.valueOf(file.getId()));
        photo.setProperty("file_name", "mia-sheet.jpg");
        photo.setProperty("file_dimension", "{40.0,30.0}");
        QBAttachment attachment = new QBAttachment("photo");
        attachment.setId(String.valueOf(file.getId()));
        photo.addAttachment(attachment);
        QBLocalServer.sendPrivateMessage(miaQbId, myQbId, photo);
        waitFor(() -> conversation(chat).size() == 6);

        final List<String> shown = conversation(chat);
        assertEquals(Arrays.asList("me: Shall we practise?", "Mia Chen: Yes, at six!", "me: [sticker:1:3.png]",
                "Mia Chen: [sticker:1:4.png]"), shown.subList(0, 4));
        // The name of the sent photo is produced by the app, so only its prefix is checked.
        assertTrue(shown.get(4).startsWith("me: photo "));
        assertEquals("Mia Chen: photo mia-sheet.jpg", shown.get(5));
        // The incoming photo is saved under its file name at the path ChatManager gives for chat
        // images.
        waitFor(() -> new File(ChatManager.getInstance(chat).getImageFilePath("mia-sheet.jpg")).exists());
        // Two log entries are expected for the test user: the text message first, then an image
        // entry whose ending varies. No sticker entry appears.
        waitFor(() -> server.legacyLogs("test@example.com").size() == 2);
        assertEquals("chat/message 2 1 Shall we practise?", server.legacyLogs("test@example.com").get(0));
        assertTrue(server.legacyLogs("test@example.com").get(1).startsWith("chat/image 2 2 "));

        // the history comes back when the chat is opened again
        chat.finish();
        chats.getChildAt(0).performClick();
        final ChatActivity again = next(content, ChatActivity.class);
        waitFor(() -> conversation(again).size() == 6);
        assertEquals(shown, conversation(again));
    }

    @Test
    public void afterALogoutTheNextUsersChatRunsAsThatUser() throws Exception {
        final ContentActivity content = openChatList("test@example.com", "secret123");
        // The first user's chat id is kept so the next login can be shown to use a different chat
        // user.
        final int firstQbId = QBChatService.getInstance().getUser().getId();
        com.dallario.show.muse.user.UserManager.getInstance(content).userLogout();
        // Both the current user and the chat login must be cleared before the next sign-in, or the
        // old chat session could carry over.
        waitFor(() -> AppManager.getInstance(content).getCurrentUser() == null && !QBChatService.getInstance().isLoggedIn());

        ContentActivityTest.legacySignIn("sam@example.com", "sam-pass-3");
        waitFor(() -> QBChatService.getInstance().isLoggedIn());
        assertTrue(QBChatService.getInstance().getUser().getId() != firstQbId);
        // The new chat login follows ChatManager's login format filled with the new current user
        // id.
        assertEquals(String.format(ChatManager.QUICK_BLOX_USER_LOGIN_FORMAT_PRO, AppManager.getInstance(content).getCurrentUserId()),
                QBChatService.getInstance().getUser().getLogin());
    }
}
