package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data

object ComboExploder {
    /**
     * Reparte [total] entre componentes en proporción a [pesos].
     * El último componente recibe el resto, de modo que la suma cuadra con
     * [total] redondeado a 2 decimales.
     */
    fun prorratear(pesos: List<Double>, total: Double): List<Double> {
        // Empty weights give an empty split, whatever the total.
        if (pesos.isEmpty()) return emptyList()
        val n = pesos.size
        val sumaPesos = pesos.sum()
        val out = DoubleArray(n)
        var acumulado = 0.0
        for (i in 0 until n - 1) {
            // When the weights sum to zero or less, the total is split evenly instead.
            val fraccion = if (sumaPesos > 0.0) pesos[i] / sumaPesos else 1.0 / n.toDouble()
            val parte = redondear2(total * fraccion)
            out[i] = parte
            acumulado += parte
        }
        // The last part takes the remainder so rounding never changes the sum. For example,
        // weights [1,1,1] and total 10 give 3.33, 3.33, 3.34.
        out[n - 1] = redondear2(total - acumulado)
        return out.toList()
    }

    private fun redondear2(v: Double): Double = (Math.round(v * 100.0) / 100.0)
}
