/*
 * Enumerates two similarity kinds, DIGITO and INVERTIDOS, carrying no data.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

enum class Parecido { DIGITO, INVERTIDOS }
