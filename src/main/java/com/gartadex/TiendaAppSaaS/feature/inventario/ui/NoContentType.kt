/*
 * A shared function that ignores its argument and always returns null.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

private object NoContentType : (Any?) -> Nothing? by { null }
