/*
 * Enumerates the five client filter fields as constants, ESTADO through ORDEN.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

enum class ClienteFiltroCampo { ESTADO, CREDITO, SALDO, SEGMENTO, ORDEN }
