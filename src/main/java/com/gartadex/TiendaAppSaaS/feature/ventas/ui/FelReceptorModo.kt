/*
 * A two-value choice, CF or NIT, with no attached data.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

enum class FelReceptorModo { CF, NIT }
