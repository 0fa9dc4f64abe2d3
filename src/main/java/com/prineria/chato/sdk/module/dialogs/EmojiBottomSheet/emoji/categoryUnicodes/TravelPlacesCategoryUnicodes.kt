package com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categoryUnicodes

/**
 * The travel and places emoji, each held as its UTF-8 bytes.
 */
enum class TravelPlacesCategoryUnicodes(private val unicode: ByteArray) : CategoryUnicodes {
    GLOBE_ASIA_AUSTRALIA("\uD83C\uDF0F".toByteArray()),
    WORLD_MAP("\uD83D\uDDFA\uFE0F".toByteArray()),
    MOUNTAIN("\u26F0\uFE0F".toByteArray()),
    VOLCANO("\uD83C\uDF0B".toByteArray()),
    BEACH_WITH_UMBRELLA("\uD83C\uDFD6\uFE0F".toByteArray()),
    DESERT_ISLAND("\uD83C\uDFDD\uFE0F".toByteArray()),
    HOUSE("\uD83C\uDFE0".toByteArray()),
    OFFICE_BUILDING("\uD83C\uDFE2".toByteArray()),
    HOSPITAL("\uD83C\uDFE5".toByteArray()),
    BANK("\uD83C\uDFE6".toByteArray()),
    HOTEL("\uD83C\uDFE8".toByteArray()),
    SCHOOL("\uD83C\uDFEB".toByteArray()),
    MOSQUE("\uD83D\uDD4C".toByteArray()),
    CHURCH("\u26EA".toByteArray()),
    FOUNTAIN("\u26F2".toByteArray()),
    NIGHT_WITH_STARS("\uD83C\uDF03".toByteArray()),
    SUNRISE("\uD83C\uDF05".toByteArray()),
    CITYSCAPE_AT_DUSK("\uD83C\uDF06".toByteArray()),
    LOCOMOTIVE("\uD83D\uDE82".toByteArray()),
    METRO("\uD83D\uDE87".toByteArray()),
    BUS("\uD83D\uDE8C".toByteArray()),
    TAXI("\uD83D\uDE95".toByteArray()),
    AUTOMOBILE("\uD83D\uDE97".toByteArray()),
    MOTOR_SCOOTER("\uD83D\uDEF5".toByteArray()),
    BICYCLE("\uD83D\uDEB2".toByteArray()),
    FUEL_PUMP("\u26FD".toByteArray()),
    SHIP("\uD83D\uDEA2".toByteArray()),
    AIRPLANE("\u2708\uFE0F".toByteArray()),
    ROCKET("\uD83D\uDE80".toByteArray()),
    HOURGLASS_DONE("\u231B".toByteArray()),
    ALARM_CLOCK("\u23F0".toByteArray()),
    SUN("\u2600\uFE0F".toByteArray()),
    CRESCENT_MOON("\uD83C\uDF19".toByteArray()),
    STAR("\u2B50".toByteArray()),
    CLOUD("\u2601\uFE0F".toByteArray()),
    RAINBOW("\uD83C\uDF08".toByteArray()),
    HIGH_VOLTAGE("\u26A1".toByteArray()),
    SNOWFLAKE("\u2744\uFE0F".toByteArray()),
    FIRE("\uD83D\uDD25".toByteArray()),
    WATER_WAVE("\uD83C\uDF0A".toByteArray());

    override fun getName() = this.name

    override fun getUnicode() = unicode
}
