/*
 * Lists the two actions a sale document offers: print or share.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

enum class AccionDocumentoVenta { IMPRIMIR, COMPARTIR }
