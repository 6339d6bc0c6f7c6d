/*
 * Three alert levels: PERDIDA, RIESGO and INFORMATIVA, in declaration order.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

enum class NivelAlertaInicio { PERDIDA, RIESGO, INFORMATIVA }
