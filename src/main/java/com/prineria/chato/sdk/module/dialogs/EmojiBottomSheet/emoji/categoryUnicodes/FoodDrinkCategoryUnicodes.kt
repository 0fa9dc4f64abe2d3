/*
 * Defines a fixed set of food and drink emoji, each constant holding its character sequence
 * encoded to bytes once, when the enum class is first loaded. Each constant meets the
 * CategoryUnicodes contract through two accessors: one returns the constant's declared identifier,
 * the other its stored byte array. The values() array and ordinal follow declaration order,
 * grouped under the section comments.
 */
package com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categoryUnicodes

/**
 * Kotlin's String.toByteArray() with no argument encodes as UTF-8, so each array is the UTF-8 form
 * of its escape sequence.
 */
enum class FoodDrinkCategoryUnicodes(private val unicode: ByteArray) : CategoryUnicodes {

    //FRUITS
    GRAPES("\uD83C\uDF47".toByteArray()),
    /**
     * A surrogate pair like this one is a single code point above U+FFFF, so its UTF-8 array is 4
     * bytes long; most entries here share that shape.
     */
    MELON("\uD83C\uDF48".toByteArray()),
    WATERMELON("\uD83C\uDF49".toByteArray()),
    TANGERINE("\uD83C\uDF4A".toByteArray()),
    LEMON("\uD83C\uDF4B".toByteArray()),
    BANANA("\uD83C\uDF4C".toByteArray()),
    PINEAPPLE("\uD83C\uDF4D".toByteArray()),
    CHERRIES("\uD83C\uDF52".toByteArray()),
    MANGO("\uD83E\uDD6D".toByteArray()),
    RED_APPLE("\uD83C\uDF4E".toByteArray()),
    GREEN_APPLE("\uD83C\uDF4F".toByteArray()),
    PEAR("\uD83C\uDF50".toByteArray()),
    PEACH("\uD83C\uDF51".toByteArray()),
    STRAWBERRY("\uD83C\uDF53".toByteArray()),
    KIWI_FRUIT("\uD83E\uDD5D".toByteArray()),

    //VEGGIES
    TOMATO("\uD83C\uDF45".toByteArray()),
    COCONUT("\uD83E\uDD65".toByteArray()),
    AVOCADO("\uD83E\uDD51".toByteArray()),
    EGGPLANT("\uD83C\uDF46".toByteArray()),
    POTATO("\uD83E\uDD54".toByteArray()),
    CARROT("\uD83E\uDD55".toByteArray()),
    EAR_OF_CORN("\uD83C\uDF3D".toByteArray()),
    HOT_PEPPER("\uD83C\uDF36\uFE0F".toByteArray()),
    CUCUMBER("\uD83E\uDD52".toByteArray()),
    LEAFY_GREEN("\uD83E\uDD6C".toByteArray()),
    BROCCOLI("\uD83E\uDD66".toByteArray()),
    GARLIC("\uD83E\uDDC4".toByteArray()),
    ONION("\uD83E\uDDC5".toByteArray()),
    MUSHROOM("\uD83C\uDF44".toByteArray()),

    //NUTS
    PEANUTS("\uD83E\uDD5C".toByteArray()),
    CHESTNUT("\uD83C\uDF30".toByteArray()),

    //BREAD ETC
    BREAD("\uD83C\uDF5E".toByteArray()),
    CROISSANT("\uD83E\uDD50".toByteArray()),
    BAGUETTE_BREAD("\uD83E\uDD56".toByteArray()),
    PRETZEL("\uD83E\uDD68".toByteArray()),
    BAGEL("\uD83E\uDD6F".toByteArray()),
    PANCAKES("\uD83E\uDD5E".toByteArray()),
    WAFFLE("\uD83E\uDDC7".toByteArray()),
    CHEESE_WEDGE("\uD83E\uDDC0".toByteArray()),

    //MEALS
    MEAT_ON_BONE("\uD83C\uDF56".toByteArray()),
    /**
     * getName() returns constant identifiers exactly as spelled here, so renaming a constant
     * changes the string callers receive.
     */
    POUTLRY_LEG("\uD83C\uDF57".toByteArray()),
    CUT_OF_MEAT("\uD83E\uDD69".toByteArray()),
    BACON("\uD83E\uDD53".toByteArray()),
    HAMBURGER("\uD83C\uDF54".toByteArray()),
    FRENCH_FRIES("\uD83C\uDF5F".toByteArray()),
    PIZZA("\uD83C\uDF55".toByteArray()),
    HOT_DOG("\uD83C\uDF2D".toByteArray()),
    SANDWITCH("\uD83E\uDD6A".toByteArray()),
    TACO("\uD83C\uDF2E".toByteArray()),
    BURRITO("\uD83C\uDF2F".toByteArray()),
    STUFFED_FLATBREAD("\uD83E\uDD59".toByteArray()),
    FALAFEL("\uD83E\uDDC6".toByteArray()),
    EGG("\uD83E\uDD5A".toByteArray()),
    COOKING("\uD83C\uDF73".toByteArray()),
    SHALLOW_PAN_OF_FOOD("\uD83E\uDD58".toByteArray()),
    POT_OF_FOOD("\uD83C\uDF72".toByteArray()),
    BOWL_WITH_SPOON("\uD83E\uDD63".toByteArray()),
    GREEN_SALAD("\uD83E\uDD57".toByteArray()),
    POPCORN("\uD83C\uDF7F".toByteArray()),
    BUTTER("\uD83E\uDDC8".toByteArray()),
    SALT("\uD83E\uDDC2".toByteArray()),
    CANNED_FOOD("\uD83E\uDD6B".toByteArray()),

    //ASIAN FOOD
    BENTO_BOX("\uD83C\uDF71".toByteArray()),
    RICE_CRACKER("\uD83C\uDF58".toByteArray()),
    RICE_BALL("\uD83C\uDF59".toByteArray()),
    COOKED_RICE("\uD83C\uDF5A".toByteArray()),
    CURRY_RICE("\uD83C\uDF5B".toByteArray()),
    STEAMING_BOWL("\uD83C\uDF5C".toByteArray()),
    SPAGHETTI("\uD83C\uDF5D".toByteArray()),
    ROASTED_SWEET_POTATO("\uD83C\uDF60".toByteArray()),
    ODEN("\uD83C\uDF62".toByteArray()),
    SUSHI("\uD83C\uDF63".toByteArray()),
    FRIED_SHRIMP("\uD83C\uDF64".toByteArray()),
    FISH_CAKE_WITH_SWIRL("\uD83C\uDF65".toByteArray()),
    MOON_CAKE("\uD83E\uDD6E".toByteArray()),
    DANGO("\uD83C\uDF61".toByteArray()),
    DUMPLING("\uD83E\uDD5F".toByteArray()),
    FORTUNE_COOKIE("\uD83E\uDD60".toByteArray()),
    TAKEOUT_BOX("\uD83E\uDD61".toByteArray()),

    //SEAFOOD
    CRAB("\uD83E\uDD80".toByteArray()),
    LOBSTER("\uD83E\uDD9E".toByteArray()),
    SHRIMP("\uD83E\uDD90".toByteArray()),
    SQUID("\uD83E\uDD91".toByteArray()),
    OYSTER("\uD83E\uDDAA".toByteArray()),

    //SWEETS, DRINKS AND TABLEWARE
    SOFT_ICE_CREAM("\uD83C\uDF66".toByteArray()),
    SHAVE_ICE("\uD83C\uDF67".toByteArray()),
    ICE_CREAM("\uD83C\uDF68".toByteArray()),
    DOUGHNUT("\uD83C\uDF69".toByteArray()),
    COOKIE("\uD83C\uDF6A".toByteArray()),
    BIRTHDAY_CAKE("\uD83C\uDF82".toByteArray()),
    SHORTCAKE("\uD83C\uDF70".toByteArray()),
    CUPCAKE("\uD83E\uDDC1".toByteArray()),
    PIE("\uD83E\uDD67".toByteArray()),
    CHOCOLATE_BAR("\uD83C\uDF6B".toByteArray()),
    CANDY("\uD83C\uDF6C".toByteArray()),
    LOLLIPOP("\uD83C\uDF6D".toByteArray()),
    CUSTARD("\uD83C\uDF6E".toByteArray()),
    HONEY_POT("\uD83C\uDF6F".toByteArray()),
    BABY_BOTTLE("\uD83C\uDF7C".toByteArray()),
    GLASS_OF_MIL("\uD83E\uDD5B".toByteArray()),
    HOT_BEVERAGE("\u2615".toByteArray()),
    TEACUP_WITHOUT_HANDLE("\uD83C\uDF75".toByteArray()),
    SAKE("\uD83C\uDF76".toByteArray()),
    BOTTLE_WITH_POPPING_CORK("\uD83C\uDF7E".toByteArray()),
    WINE_GLASS("\uD83C\uDF77".toByteArray()),
    COCKTAIL_GLASS("\uD83C\uDF78".toByteArray()),
    TROPICAL_DRINK("\uD83C\uDF79".toByteArray()),
    BEER_MUG("\uD83C\uDF7A".toByteArray()),
    CLINKING_BEER_MUGS("\uD83C\uDF7B".toByteArray()),
    CLINKING_GLASSES("\uD83E\uDD42".toByteArray()),
    TUMBLER_GLASS("\uD83E\uDD43".toByteArray()),
    CUP_WITH_STRAW("\uD83E\uDD64".toByteArray()),
    BEVERAGE_BOX("\uD83E\uDDC3".toByteArray()),
    MATE("\uD83E\uDDC9".toByteArray()),
    ICE("\uD83E\uDDCA".toByteArray()),
    CHOPSTICKS("\uD83E\uDD62".toByteArray()),
    FORK_AND_KNIFE_WITH_PLATE("\uD83C\uDF7D\uFE0F".toByteArray()),
    FORK_AND_KNIFE("\uD83C\uDF74".toByteArray()),
    SPOON("\uD83E\uDD44".toByteArray()),
    KITCHEN_KNIFE("\uD83D\uDD2A".toByteArray()),
    AMPHORA("\uD83C\uDFFA".toByteArray()),
    /**
     * Kotlin requires this semicolon to end the constant list before the member declarations
     * below.
     */
    ;

    /**
     * Returns Enum.name, e.g. "GRAPES" for GRAPES, independent of the byte content.
     */
    override fun getName() = this.name
    /**
     * Returns the stored array itself, so all callers share one instance per constant and writing
     * into it changes what later calls return; decoding it as UTF-8 gives back the original
     * string.
     */
    override fun getUnicode() = unicode
}
