/*
 * A class with no members, so Gson drops every field of any JSON object it maps onto it.
 */
package com.valrito.lite.global.model

class DataEmpty
