/*
 * Holds a fixed set of emoji for one category of the emoji bottom sheet, each stored as the UTF-8
 * bytes of its text. Through the CategoryUnicodes interface, each entry reports its constant name
 * through getName and its stored bytes through getUnicode. Each byte array is built once, when the
 * enum class is initialized, and is then reused for every call.
 */
package com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categoryUnicodes

/**
 * Entries are listed in declaration order, which sets each ordinal and the order of values().
 * Inserting or moving an entry therefore shifts the position of every entry after it.
 */
enum class ActivityCategoryUnicodes(private val unicode: ByteArray) : CategoryUnicodes {
    /**
     * String.toByteArray() with no argument uses UTF-8 in Kotlin. A pair of surrogate escapes, as
     * here, forms one code point and encodes to 4 bytes. A single BMP escape such as the one in
     * SPARKLES encodes to 3 bytes. Entries therefore differ in byte length.
     */
    JACK_O_LANTERN("\uD83C\uDF83".toByteArray()),
    CHRISTMAS_TREE("\uD83C\uDF84".toByteArray()),
    FIREWORKS("\uD83C\uDF86".toByteArray()),
    SPARKLER("\uD83C\uDF87".toByteArray()),
    FIRECRACKER("\uD83E\uDDE8".toByteArray()),
    SPARKLES("\u2728".toByteArray()),
    BALLOON("\uD83C\uDF88".toByteArray()),
    PARTY_POPPER("\uD83C\uDF89".toByteArray()),
    CONFETTI_BALL("\uD83C\uDF8A".toByteArray()),
    TANABATA_TREE("\uD83C\uDF8B".toByteArray()),
    PINE_DECORATION("\uD83C\uDF8D".toByteArray()),
    JAPANESE_DOLLS("\uD83C\uDF8E".toByteArray()),
    CARP_STREAMER("\uD83C\uDF8F".toByteArray()),
    WIND_CHIME("\uD83C\uDF90".toByteArray()),
    MOON_VIEWING_CEREMONY("\uD83C\uDF91".toByteArray()),
    RED_ENVELOPE("\uD83E\uDDE7".toByteArray()),
    RIBBON("\uD83C\uDF80".toByteArray()),
    WRAPPED_GIFT("\uD83C\uDF81".toByteArray()),
    /**
     * Some entries carry one extra escape after the main character. It adds 3 more UTF-8 bytes, so
     * this array holds 7 bytes rather than 4. Compare the bytes as a whole array rather than
     * assuming one character per entry.
     */
    REMINDER_RIBBON("\uD83C\uDF97\uFE0F".toByteArray()),
    ADMISSION_TICKETS("\uD83C\uDF9F\uFE0F".toByteArray()),
    TICKET("\uD83C\uDFAB".toByteArray()),
    MILITARY_MEDAL("\uD83C\uDF96".toByteArray()),
    TROPHY("\uD83C\uDFC6".toByteArray()),
    SPORTS_MEDAL("\uD83C\uDFC5".toByteArray()),
    FIRST_PLACE_MEDAL("\uD83E\uDD47".toByteArray()),
    SECOND_PLACE_MEDAL("\uD83E\uDD48".toByteArray()),
    THIRD_PLACE_MEDAL("\uD83E\uDD49".toByteArray()),
    SOCCER_BALL("\u26BD".toByteArray()),
    BASEBALL("\u26BE".toByteArray()),
    SOFTBALL("\uD83E\uDD4E".toByteArray()),
    BASKETBALL("\uD83C\uDFC0".toByteArray()),
    VOLLEYBALL("\uD83C\uDFD0".toByteArray()),
    AMERICAN_FOOTBALL("\uD83C\uDFC8".toByteArray()),
    RUGBY_FOOTBALL("\uD83C\uDFC9".toByteArray()),
    TENNIS("\uD83C\uDFBE".toByteArray()),
    FLYING_DISC("\uD83E\uDD4F".toByteArray()),
    BOWLING("\uD83C\uDFB3".toByteArray()),
    CRICKET_GAME("\uD83C\uDFCF".toByteArray()),
    FIELD_HOCKEY("\uD83C\uDFD1".toByteArray()),
    ICE_HOCKEY("\uD83C\uDFD2".toByteArray()),
    LACROSSE("\uD83E\uDD4D".toByteArray()),
    PING_PONG("\uD83C\uDFD3".toByteArray()),
    BADMINTON("\uD83C\uDFF8".toByteArray()),
    BOXING_GLOVE("\uD83E\uDD4A".toByteArray()),
    MARTIAL_ARTS_UNIFORM("\uD83E\uDD4B".toByteArray()),
    GOAL_NET("\uD83E\uDD45".toByteArray()),
    FLAG_IN_HOLE("\u26F3".toByteArray()),
    ICE_SKATE("\u26F8\uFE0F".toByteArray()),
    FISHING_POLE("\uD83C\uDFA3".toByteArray()),
    DIVING_MASK("\uD83E\uDD3F".toByteArray()),
    RUNNING_SHIRT("\uD83C\uDFBD".toByteArray()),
    SKIS("\uD83C\uDFBF".toByteArray()),
    SLED("\uD83D\uDEF7".toByteArray()),
    CURLING_STONE("\uD83E\uDD4C".toByteArray()),
    DIRECT_HIT("\uD83C\uDFAF".toByteArray()),
    YO_YO("\uD83E\uDE80".toByteArray()),
    KITE("\uD83E\uDE81".toByteArray()),
    POOL_8_BALL("\uD83C\uDFB1".toByteArray()),
    CRYSTAL_BALL("\uD83D\uDD2E".toByteArray()),
    NAZAR_AMULET("\uD83E\uDDFF".toByteArray()),
    VIDEO_GAME("\uD83C\uDFAE".toByteArray()),
    JOYSTICK("\uD83D\uDD79\uFE0F".toByteArray()),
    SLOT_MACHINE("\uD83C\uDFB0".toByteArray()),
    GAME_DIE("\uD83C\uDFB2".toByteArray()),
    PUZZLE_PIECE("\uD83E\uDDE9".toByteArray()),
    TEDDY_BEAR("\uD83E\uDDF8".toByteArray()),
    SPADE_SUIT("\u2660\uFE0F".toByteArray()),
    HEART_SUIT("\u2665\uFE0F".toByteArray()),
    DIAMOND_SUIT("\u2666\uFE0F".toByteArray()),
    CLUB_SUIT("\u2663\uFE0F".toByteArray()),
    CHESS_PAWN("\u265F\uFE0F".toByteArray()),
    JOKER("\uD83C\uDCCF".toByteArray()),
    MAHJONG_RED_DRAGON("\uD83C\uDC04".toByteArray()),
    FLOWER_PLAYING_CARDS("\uD83C\uDFB4".toByteArray()),
    PERFORMING_ARTS("\uD83C\uDFAD".toByteArray()),
    FRAMED_PICTURE("\uD83D\uDDBC\uFE0F".toByteArray()),
    ARTIST_PALETTE("\uD83C\uDFA8".toByteArray()),
    THREAD("\uD83E\uDDF5".toByteArray()),
    YARN("\uD83E\uDDF6".toByteArray()),
    FOOTPRINTS("\uD83D\uDC63".toByteArray()),
    LUGGAGE("\uD83E\uDDF3".toByteArray()),
    CLOSED_UMBRELLA("\uD83C\uDF02".toByteArray()),
    UMBRELLA("\u2602\uFE0F".toByteArray());

    /**
     * Returns the enum constant's identifier, for example "JACK_O_LANTERN". Renaming a constant
     * changes this value.
     */
    override fun getName() = this.name

    /**
     * Returns the same array instance on every call, with no copy. A caller that changes its
     * contents would change this entry for every later caller.
     */
    override fun getUnicode() = unicode
}
