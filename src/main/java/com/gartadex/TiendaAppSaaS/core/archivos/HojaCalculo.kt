package com.gartadex.TiendaAppSaaS.core.archivos

/**
 * Tope de tamano de un archivo de hoja de calculo a aceptar (10 MB).
 */
const val MAX_BYTES_HOJA_CALCULO = 10L * 1024 * 1024
