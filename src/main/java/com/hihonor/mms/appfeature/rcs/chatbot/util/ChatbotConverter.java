/*
 * Maps parsed chatbot entities onto ChatbotInfo objects, either one detailed bot or a list of
 * search results. convertToChatbot creates a new ChatbotInfo in the static sChatbot, then walks
 * the optional nested entities. Every private helper writes into that shared field, so one
 * conversion must finish before another starts. Missing nested parts are skipped, which leaves the
 * matching fields unset. Each source field goes to whichever ChatbotInfo setter its helper calls,
 * and those setter names often differ from the source names.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.util;

import android.text.TextUtils;
import android.util.Base64;

import com.hihonor.mms.appfeature.rcs.chatbot.entity.Address;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.AddressEntry;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.BotInfo;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.BotVerification;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.CategoryList;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.ChatbotDetail;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.ChatbotProfile;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.CommAddr;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.Media;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.MediaEntry;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.MediaList;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.Name;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.NameEntry;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.OrgDetails;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.OrgName;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.Pcc;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.Tel;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.TelNb;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.UriEntry;
import com.hihonor.mms.appfeature.rcs.chatbot.entity.VerificationInfo;

import chatbot.ChatbotInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import app.media.LogUtils;

public class ChatbotConverter {

    private static final String TAG = "ChatbotConverter";

    /**
     * Stripped from SMS URIs in setServiceIdAndSms; its four characters match the substring(4)
     * there.
     */
    private static final String SMS = "sms:";

    /**
     * The object under construction, written by all private helpers; each convertToChatbot call
     * replaces it.
     */
    private static ChatbotInfo sChatbot;

    /**
     * Rebuilt on every convertToChatbotList call, and that same list instance is returned.
     */
    private static ArrayList<ChatbotInfo> sChatbotList;

    private ChatbotConverter() {
    }

    /**
     * transfer one chatbot.
     * @param chatbotDetail the chatbot detail
     *
     * @return Optional<ChatbotInfo>
     */
    public static Optional<ChatbotInfo> convertToChatbot(ChatbotDetail chatbotDetail) {
        // A null detail yields an empty Optional and leaves sChatbot untouched.
        if (chatbotDetail == null) {
            return Optional.empty();
        }
        sChatbot = new ChatbotInfo();
        // Detailed bots start disabled, while search results are marked enabled.
        sChatbot.setEnabled(false);
        BotInfo botInfo = chatbotDetail.getBotInfo();
        if (botInfo != null) {
            // Without bot info, only the verification fields below are filled.
            dealBotInfo(botInfo);
        }
        BotVerification botVerification = chatbotDetail.getBotVerification();
        if (botVerification != null) {
            VerificationInfo verificationInfo = botVerification.getVerificationInfo();
            if (verificationInfo != null) {
                // The verified flag is copied, verifiedBy goes to the icon URL and expires goes to
                // the banner URL.
                sChatbot.setVerified(verificationInfo.isVerified());
                sChatbot.setIconUrl(verificationInfo.getVerifiedBy());
                sChatbot.setBannerUrl(verificationInfo.getExpires());
            }
        }
        // The value was just created, so this Optional is present whenever the detail was
        // non-null.
        return Optional.ofNullable(sChatbot);
    }

    /**
     * transfer search results.
     *
     * @param chatbotList ChatbotProfile[] from the json
     * @return List<ChatbotInfo>
     */
    public static List<ChatbotInfo> convertToChatbotList(ChatbotProfile[] chatbotList) {
        // A null or empty array gives an empty list, never null.
        sChatbotList = new ArrayList<>();
        if (chatbotList != null && chatbotList.length > 0) {
            for (ChatbotProfile chatbot : chatbotList) {
                ChatbotInfo chatbotInfo = new ChatbotInfo();
                chatbotInfo.setEnabled(true);
                // The profile id fills both key and category, matching how a ServiceID URI fills
                // both in setServiceIdAndSms.
                chatbotInfo.setKey(chatbot.getId());
                chatbotInfo.setCategory(chatbot.getId());
                chatbotInfo.setLabel(chatbot.getName());
                chatbotInfo.setAvatarUrl(chatbot.getIcon());
                chatbotInfo.setSummary(chatbot.getDescription());
                sChatbotList.add(chatbotInfo);
            }
        }
        return sChatbotList;
    }

    /**
     * Organisation details are mapped first, then the direct bot fields; the provider string
     * always ends up as metadata, even when null.
     */
    private static void dealBotInfo(BotInfo botInfo) {
        Pcc pcc = botInfo.getPcc();
        String provider = botInfo.getProvider();
        if (pcc != null) {
            OrgDetails orgDetails = pcc.getOrgDetails();
            if (orgDetails != null) {
                setServiceName(orgDetails);
                setIcon(orgDetails);
                dealCommAddr(orgDetails);
                setDescription(orgDetails);
                setCategoryList(orgDetails);
            }
        }
        setEmail(botInfo);
        setWebsite(botInfo);
        setTcPage(botInfo);
        setAddress(botInfo);
        setColour(botInfo);
        setBackgroundImage(botInfo);
        sChatbot.setMetadata(provider);
    }

    /**
     * Telephone handling runs even when there are no URI entries.
     */
    private static void dealCommAddr(OrgDetails orgDetails) {
        CommAddr commAddr = orgDetails.getCommAddr();
        if (commAddr != null) {
            UriEntry[] uriEntry = commAddr.getUriEntry();
            if (uriEntry != null) {
                setServiceIdAndSms(uriEntry);
            }
            dealTel(commAddr);
        }
    }

    /**
     * Callers pass a non-null, non-empty array. Only the first entry labelled "Icon" (any case) is
     * used. If its media is null, the loop still stops, so later Icon entries never set the
     * avatar.
     */
    private static void dealMediaEntries(MediaEntry[] mediaEntries) {
        for (MediaEntry mediaEntry : mediaEntries) {
            String label = mediaEntry.getLabel();
            if (!"Icon".equalsIgnoreCase(label)) {
                continue;
            }
            // only the first "Icon" entry is considered
            Media media = mediaEntry.getMedia();
            if (media != null) {
                sChatbot.setAvatarUrl(media.getMediaUrl());
            }
            break;
        }
    }

    /**
     * Only a telephone typed "Work" (any case) is used, and its number string is stored through
     * setDescription.
     */
    private static void dealTel(CommAddr commAddr) {
        Tel tel = commAddr.getTel();
        if (tel == null) {
            return;
        }
        String telType = tel.getTelType();
        if ("Work".equalsIgnoreCase(telType)) {
            TelNb telNb = tel.getTelNb();
            if (telNb != null) {
                sChatbot.setDescription(telNb.getTelStr());
            }
        }
    }

    /**
     * Only the first address entry is used; its address string becomes the address and its label
     * becomes the region.
     */
    private static void setAddress(BotInfo botInfo) {
        Address address = botInfo.getAddress();
        if (address != null) {
            AddressEntry[] addressEntry = address.getAddressEntry();
            if (addressEntry != null && addressEntry.length > 0) {
                sChatbot.setAddress(addressEntry[0].getAddrString());
                sChatbot.setRegion(addressEntry[0].getLabel());
            }
        }
    }

    /**
     * An empty background image leaves the display name unset.
     */
    private static void setBackgroundImage(BotInfo botInfo) {
        String backgroundImage = botInfo.getBackgroundImage();
        if (!TextUtils.isEmpty(backgroundImage)) {
            sChatbot.setDisplayName(backgroundImage);
        }
    }

    /**
     * Tags are always set, to an empty list when no category list exists. For example, entries
     * {"a","b"} give tags [a, b].
     */
    private static void setCategoryList(OrgDetails orgDetails) {
        CategoryList categoryList = orgDetails.getCategoryList();
        ArrayList<String> categoryEntry = new ArrayList<>();
        if (categoryList != null) {
            Collections.addAll(categoryEntry, categoryList.getCategoryEntry());
        }
        sChatbot.setTags(categoryEntry);
    }

    /**
     * The colour is treated as Base64 text. Its UTF-8 bytes are decoded and read back as UTF-8
     * into the publisher, so "aGk=" becomes "hi". Input that is not valid Base64 makes decode
     * throw IllegalArgumentException, which is logged and leaves the publisher unset.
     */
    private static void setColour(BotInfo botInfo) {
        String colour = botInfo.getColour();
        if (TextUtils.isEmpty(colour)) {
            return;
        }
        try {
            byte[] base64 = colour.getBytes("UTF-8");
            String publisher = new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8");
            sChatbot.setPublisher(publisher);
        } catch (UnsupportedEncodingException e) {
            LogUtils.logVerbose(TAG, "UnsupportedEncodingException");
        } catch (IllegalArgumentException e) {
            LogUtils.logVerbose(TAG, "IllegalArgumentException");
        }
    }

    /**
     * Unlike the BotInfo setters, this runs even when the description is null or empty.
     */
    private static void setDescription(OrgDetails orgDetails) {
        String orgDescription = orgDetails.getOrgDescription();
        sChatbot.setSummary(orgDescription);
    }

    /**
     * The email is stored as the welcome text, but only when it is non-empty.
     */
    private static void setEmail(BotInfo botInfo) {
        String email = botInfo.getEmail();
        if (!TextUtils.isEmpty(email)) {
            sChatbot.setWelcomeText(email);
        }
    }

    /**
     * These guards ensure dealMediaEntries never receives a null or empty array.
     */
    private static void setIcon(OrgDetails orgDetails) {
        MediaList mediaList = orgDetails.getMediaList();
        if (mediaList != null) {
            MediaEntry[] mediaEntries = mediaList.getMediaEntry();
            if (mediaEntries != null && mediaEntries.length > 0) {
                dealMediaEntries(mediaEntries);
            }
        }
    }

    /**
     * Every entry is visited, and labels match in any case. A later ServiceID entry overwrites the
     * key and category from an earlier one, and the same goes for the note from repeated SMS
     * entries.
     */
    private static void setServiceIdAndSms(UriEntry[] uriEntries) {
        if (uriEntries == null || uriEntries.length <= 0) {
            LogUtils.logVerbose(TAG, "setServiceIdAndSms invalid param");
            return;
        }
        for (UriEntry uriEntry : uriEntries) {
            String label = uriEntry.getLabel();
            if ("ServiceID".equalsIgnoreCase(label)) {
                String serviceIds = uriEntry.getAddrUri();
                sChatbot.setKey(serviceIds);
                sChatbot.setCategory(serviceIds);
            } else if ("SMS".equalsIgnoreCase(label)) {
                String sms = uriEntry.getAddrUri();
                if (!TextUtils.isEmpty(sms)
                        && (sms.startsWith(SMS) || sms.startsWith(SMS.toUpperCase(Locale.ROOT)))) {
                    // Drops the four-character prefix, so "sms:+123" becomes "+123"; a mixed-case
                    // prefix such as "Sms:" is kept. A null or empty URI is still stored as the
                    // note.
                    sms = sms.substring(4);
                }
                sChatbot.setNote(sms);
            } else {
                LogUtils.logVerbose(TAG, "setServiceIdAndSms not label");
            }
        }
    }

    /**
     * Uses the display name of the first OrgName. If that leaves the label empty, for example
     * because there is no name or its display name is empty, it falls back to the Name node's
     * entry.
     */
    private static void setServiceName(OrgDetails orgDetails) {
        OrgName[] name = orgDetails.getOrgName();
        if (name != null && name.length > 0) {
            OrgName orgName = name[0];
            if (orgName != null) {
                String label = orgName.getDisplayName();
                sChatbot.setLabel(label);
            }
        }
        if (TextUtils.isEmpty(sChatbot.getLabel())) {
            Name nameNode = orgDetails.getName();
            if (nameNode != null) {
                NameEntry nameEntry = nameNode.getNameEntry();
                if (nameEntry != null) {
                    sChatbot.setLabel(nameEntry.getDisplayName());
                }
            }
        }
    }

    /**
     * A non-empty terms page is stored through setHours.
     */
    private static void setTcPage(BotInfo botInfo) {
        String tcPage = botInfo.getTcPage();

        if (!TextUtils.isEmpty(tcPage)) {
            sChatbot.setHours(tcPage);
        }
    }

    /**
     * A non-empty website is stored through setPhone.
     */
    private static void setWebsite(BotInfo botInfo) {
        String website = botInfo.getWebsite();
        if (!TextUtils.isEmpty(website)) {
            sChatbot.setPhone(website);
        }
    }
}
