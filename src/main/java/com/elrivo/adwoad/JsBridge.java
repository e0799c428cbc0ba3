package com.elrivo.adwoad;

/**
 * An object a web view of the SDK hands to its creative's script as "adwo".
 */
interface JsBridge {
}
