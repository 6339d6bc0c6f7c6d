package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

/** Formatea un importe en centavos como moneda con símbolo (forma de llamada `enQ(x)`). */
fun enQ(centavos: Long): String = centavos.enQ()

/** Fecha "yyyy-MM-dd" visible como "dd/MM/yyyy" (forma de llamada `fechaVisible(x)`). */
fun fechaVisible(fecha: String): String = fecha.fechaVisible()
