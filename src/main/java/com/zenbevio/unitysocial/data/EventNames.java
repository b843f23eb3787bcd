/*
 * Holds the event name strings the SDK sends as event_name in /events requests, through track or
 * trackEvent. The fields are public static but not final, so their values are read at run time,
 * and an assignment anywhere changes the name that every later read sends.
 */
package com.zenbevio.unitysocial.data;

/**
 * Within the tracker, setAppState is the one sender that reads a field of this class,
 * appStateChange.
 */
public class EventNames {
    /**
     * Each value is also a SharedPreferences key in the counter store. The first sdk_init sends
     * event_count 1 and the next sends 2, and the count survives restarts. Changing a value starts
     * its count again at 1.
     */
    public static String sdkInit = "sdk_init";
    /**
     * Tracking only posts the request to the tracker thread. The call returns before anything is
     * sent, and a buffered request waits for the next flush.
     */
    public static String sdkDeinit = "sdk_deinit";
    /**
     * Each value is its field name in lower snake case. The server sees only the string, never the
     * field name.
     */
    public static String showOnView = "show_on_view";
    public static String inGameEntryPointClicked = "in_game_entry_point_clicked";
    /**
     * Every event, whatever its name, gets the same super properties, event_count and time. A
     * shown and a hidden event differ only in name and counter.
     */
    public static String inGameEntryPointShown = "in_game_entry_point_shown";
    public static String inGameEntryPointHidden = "in_game_entry_point_hidden";
    public static String memoryWarning = "memory_warning";
    /**
     * setAppState sends this with a "state" property. A change to background also carries
     * active_for, in seconds.
     */
    public static String appStateChange = "app_state_change";
    /**
     * Each string has its own counter, so start, done and failed counts rise independently of one
     * another.
     */
    public static String prefetchManifestStart = "prefetch_manifest_start";
    public static String prefetchManifestDone = "prefetch_manifest_done";
    /**
     * A failure event is sent and counted like any other, because the tracker has no separate
     * error level.
     */
    public static String prefetchAssetFailed = "prefetch_asset_failed";

    public static String prefetchAssetStart = "prefetch_asset_start";
    public static String prefetchAssetDone = "prefetch_asset_done";

    public static String prefetchManifestFailed = "prefetch_manifest_failed";
    public static String sdkEnabled = "sdk_enabled";

    public static String sdkDisabled = "sdk_disabled";
    public static String bundleRefreshed = "bundle_refreshed";

    public static String jsParsed = "js_parsed";
    public static String jsInitialized = "js_initialized";
    public static String abtestsTestConversion = "abtests_test_conversion";

    public static String abtestsTestSelection = "abtests_test_selection";
    public static String acceptFriendRequest = "accept_friend_request";
    public static String ageGateConfirmUnderage = "age_gate_confirm_underage";

    public static String ageGateDismissed = "age_gate_dismissed";
    public static String ageGateShown = "age_gate_shown";

    public static String ageGateSignInPressed = "age_gate_sign_in_pressed";
    /**
     * These are separate from the "active" and "background" values that setAppState sends under
     * its state property. setAppState tracks app_state_change, not these names.
     */
    public static String appActive = "app_active";

    public static String appInactive = "app_inactive";
    public static String blockUnderage = "block_underage";

    public static String blockUser = "block_user";
    public static String blockedUserAlertShown = "blocked_user_alert_shown";

    /**
     * Counts are kept per name across all challenges, not per challenge. Accepting two different
     * challenges sends event_count 1 and then 2 under challenge_accept.
     */
    public static String challengeAccept = "challenge_accept";
    public static String challengeCompleted = "challenge_completed";

    public static String challengeContinued = "challenge_continued";
    public static String challengeCreate = "challenge_create";

    public static String challengeCancelled = "challenge_cancelled";
    public static String challengeCrossGameModalGameOpened = "challenge_cross_game_modal_game_opened";

    public static String challengeCrossGameModalPressed = "challenge_cross_game_modal_pressed";
    public static String challengeCrossGameModalSeen = "challenge_cross_game_modal_seen";

    public static String challengeCrossGameModalStoreOpened = "challenge_cross_game_modal_store_opened";
    public static String challengeDescriptionModalOpened = "challenge_description_modal_opened";

    public static String challengeStartModalOpened = "challenge_start_modal_opened";
    public static String challengeDoneModalClicked = "challenge_done_modal_clicked";

    public static String challengeDoneModalShown = "challenge_done_modal_shown";
    public static String challengeEnd = "challenge_end";

    public static String challengeKeyboardPressed = "challenge_keyboard_pressed";
    public static String challengeReject = "challenge_reject";

    public static String challengeTry = "challenge_try";
    public static String chatbotEntryMessageClicked = "chatbot_entry_message_clicked";

    public static String chatbotEntryMessageShown = "chatbot_entry_message_shown";
    public static String chatbotMaybeLaterPressed = "chatbot_maybe_later_pressed";

    public static String chatbotPressedFindSomeone = "chatbot_pressed_find_someone";
    public static String chatbotPressedInviteFriends = "chatbot_pressed_invite_friends";

    public static String chatbotPressedSyncContacts = "chatbot_pressed_sync_contacts";
    public static String chatStarted = "chat_started";

    public static String closeOverlay = "close_overlay";
    public static String declineFriendRequest = "decline_friend_request";

    public static String gameSessionStarted = "game_session_started";
    public static String getStartedNotificationShown = "get_started_notification_shown";

    public static String sendDailyGift = "send_daily_gift";
    public static String dailyGiftingViewOpened = "daily_gifting_view_opened";

    public static String missionsPressedDailyGifting = "missions_pressed_daily_gifting";
    public static String dailyGiftingAddFriendsPressed = "daily_gifting_add_friends_pressed";

    public static String dailyGiftingChooseFriendsPressed = "daily_gifting_choose_friends_pressed";
    public static String dailyGiftingSelectFriendPressed = "daily_gifting_select_friend_pressed";

    public static String giftOpened = "gift_opened";
    public static String giftUsed = "gift_used";

    public static String inviteLinkFollowed = "invite_link_followed";
    public static String inviteNotificationClicked = "invite_notification_clicked";

    public static String inviteNotificationShown = "invite_notification_shown";
    public static String invitedFriend = "invited_friend";

    public static String leaderboardListOpened = "leaderboard_list_opened";
    public static String leaderboardNameInputModalShown = "leaderboard_name_input_modal_shown";

    public static String leaderboardOpened = "leaderboard_opened";
    public static String leaderboardViewed = "leaderboard_viewed";

    public static String leaderboardPressBack = "leaderboard_press_back";
    /**
     * The tracker changes the distinct_id it sends only in alias. Tracking this name alone leaves
     * the ID unchanged.
     */
    public static String loggedIn = "logged_in";

    /**
     * Events tracked after this keep the current distinct_id unless alias is called.
     */
    public static String logout = "logout";
    public static String mainNavigationClick = "main_navigation_click";

    public static String nameFormShown = "name_form_shown";
    public static String navigate = "navigate";

    public static String phoneNumberInput = "phone_number_input";
    public static String pinNumberInput = "pin_number_input";

    public static String playnowOpened = "playnow_opened";
    public static String playnowPressedChooseOpponent = "playnow_pressed_choose_opponent";

    public static String playnowPressedHistory = "playnow_pressed_history";
    public static String playnowPressedJoinTournament = "playnow_pressed_join_tournament";

    public static String playnowPressedTournament = "playnow_pressed_tournament";
    public static String playnowPressedPlay = "playnow_pressed_play";

    public static String tournamentPressedPlay = "tournament_pressed_play";
    public static String tournamentPressedOpenLeaderboard = "tournament_pressed_open_leaderboard";

    public static String tournamentLeaderboardPressedPlay = "tournament_leaderboard_pressed_play";
    public static String playnowPressedQuickmatch = "playnow_pressed_quickmatch";

    public static String profileVerify = "profile_verify";
    public static String profileVerifyDismissed = "profile_verify_dismissed";

    public static String profileVerifyPin = "profile_verify_pin";
    public static String pushNotificationPermissionsAsked = "push_notification_permissions_asked";

    public static String pushNotificationPressedGameOpen = "push_notification_pressed_game_open";
    public static String requestListOpened = "request_list_opened";

    public static String requestOpened = "request_opened";
    public static String sendFriendRequest = "send_friend_request";

    public static String sendMessage = "send_message";
    public static String tapChatbotLink = "tap_chatbot_link";

    public static String tapChatbotButton = "tap_chatbot_button";
    public static String showSignOutModalDifferentAccount = "show_sign_out_modal_different_account";

    public static String showSignupModal = "show_signup_modal";
    public static String signOutModalDifferentAccountClick = "sign_out_modal_different_account_click";

    public static String signUpModalClick = "sign_up_modal_click";
    public static String signupModalCreateClick = "signup_modal_create_click";

    public static String signupModalSigninClick = "signup_modal_signin_click";
    /**
     * The tracker keeps no session of its own. setAppState's active_for is the only duration it
     * computes.
     */
    public static String socialSessionEnded = "social_session_ended";

    public static String socialSessionStarted = "social_session_started";
    public static String uiOpened = "ui_opened";

    public static String updateAvatar = "update_avatar";
    public static String deleteAvatar = "delete_avatar";

    public static String updateDateOfBirth = "update_date_of_birth";
    public static String updateDateOfBirthAge = "update_date_of_birth_age";

    public static String updateFullName = "update_full_name";
    public static String updateRegion = "update_region";

    public static String videoAttachmentWatched = "video_attachment_watched";
    public static String historyListOpened = "history_list_opened";

    public static String getOrCreateChallenge = "get_or_create_challenge";
    public static String quickmatchStartModalOpened = "quickmatch_start_modal_opened";

    public static String errorPageOpened = "error_page_opened";
    public static String mutationCommitUpdateFailed = "mutation_commit_update_failed";

    public static String quickmatchEntryPointShown = "quickmatch_entry_point_shown";
    public static String quickmatchEntryPointClicked = "quickmatch_entry_point_clicked";

    public static String onboardingNameModalShown = "onboarding_name_modal_shown";
    public static String completedMissionsButtonsPressed = "completed_missions_buttons_pressed";

    public static String missionProgressed = "mission_progressed";
    public static String missionNotificationShown = "mission_notification_shown";

    public static String missionNotificationPressed = "mission_notification_pressed";
    public static String missionRewardCollected = "mission_reward_collected";

    public static String missionsViewOpened = "missions_view_opened";
    public static String completedMissionsViewOpened = "completed_missions_view_opened";

    public static String missionCollectModalShown = "mission_collect_modal_shown";
    public static String missionCollectModalCancelled = "mission_collect_modal_cancelled";

    public static String challengeNotificationPressed = "challenge_notification_pressed";
    public static String mockChallengeOnboardingNotificationShown = "mock_challenge_onboarding_notification_shown";

    /**
     * Names are not length-checked or changed. This longest one is used as is, both as event_name
     * and as its counter key.
     */
    public static String mockChallengeOnboardingNotificationPressed = "mock_challenge_onboarding_notification_pressed";
    public static String onboardingChallengeReady = "onboarding_challenge_ready";

    public static String ageInputModalShown = "age_input_modal_shown";
    public static String ageInputModalCancelButtonPressed = "age_input_modal_cancel_button_pressed";

    public static String publicProfileClickedOpen = "public_profile_clicked_open";
    public static String publicProfileModalOpened = "public_profile_modal_opened";

    public static String publicProfileModalClicked = "public_profile_modal_clicked";
    public static String shareHighscoreViewOpened = "share_highscore_view_opened";

    public static String sendHighscoreButtonPressed = "send_highscore_button_pressed";
    public static String shareHighscoreAddFriendsPressed = "share_highscore_add_friends_pressed";

    /**
     * This is a separate string from modal_close_button_pressed below, so each keeps its own
     * count.
     */
    public static String modalBackgroundPressed = "modal_background_pressed";
    public static String externalShareButtonPressed = "external_share_button_pressed";

    public static String profanityNameFilterError = "profanity_name_filter_error";

    public static String actionConnectionError = "action_connection_error";
    public static String actionUndefinedError = "action_undefined_error";

    public static String connectionErrorModalShown = "connection_error_modal_shown";
    public static String tournamentOnboardingModalShown = "tournament_onboarding_modal_shown";

    public static String tournamentOnboardingModalCancelled = "tournament_onboarding_modal_cancelled";
    public static String tournamentOnboardingModalJoined = "tournament_onboarding_modal_joined";

    public static String tournamentJoined = "tournament_joined";
    public static String tournamentInfoModalShown = "tournament_info_modal_shown";

    public static String tournamentInfoModalPressed = "tournament_info_modal_pressed";
    public static String tournamentInfoModalDismissed = "tournament_info_modal_dismissed";

    public static String tournamentEndModalShown = "tournament_end_modal_shown";
    public static String tournamentEndModalPressed = "tournament_end_modal_pressed";

    public static String tournamentPrizeClaimed = "tournament_prize_claimed";
    public static String tournamentNotificationShown = "tournament_notification_shown";

    public static String tournamentNotificationPressed = "tournament_notification_pressed";
    public static String selfieVideoCardPressed = "selfie_video_card_pressed";

    public static String selfieVideoCardViewed = "selfie_video_card_viewed";
    public static String addSelfieButtonPressed = "add_selfie_button_pressed";

    public static String fakeChallengeNotificationShown = "fake_challenge_notification_shown";
    public static String fakeChallengeNotificationPressed = "fake_challenge_notification_pressed";

    public static String fakeChallengePushNotificationPressed = "fake_challenge_push_notification_pressed";
    public static String digestPushNotificationPressed = "digest_push_notification_pressed";

    /**
     * Unlike the others, this value does not match its field name. Matching against server data
     * must use "modal_close_button_pressed".
     */
    public static String modalClosePressed = "modal_close_button_pressed";
    public static String challengeErrorModalShown = "challenge_error_modal_shown";
}
