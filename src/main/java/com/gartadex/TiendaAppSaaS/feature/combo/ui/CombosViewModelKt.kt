@file:JvmName("CombosViewModelKt")

package com.gartadex.TiendaAppSaaS.feature.combo.ui

import kotlin.math.roundToLong

/** Convierte monto a centavos, redondeando. */
fun Double.centavosAprox(): Long = (this * 100).roundToLong()
