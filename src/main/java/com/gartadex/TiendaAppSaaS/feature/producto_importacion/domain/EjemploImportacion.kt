/*
 * Builds an in-memory sample workbook that imitates an inventory report exported from another
 * system, for trying out the product import. Its single sheet, "Inventario", holds title rows, a
 * header row, product rows and closing rows. The product rows deliberately mix formats: a
 * lowercase code, comma decimals, a "Q " currency prefix, a repeated barcode, a barcode in
 * scientific notation, blank barcodes, costs, prices or stock, fractional stock and a sale price
 * below cost.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

import com.gartadex.TiendaAppSaaS.core.archivos.CeldaLeida
import com.gartadex.TiendaAppSaaS.core.archivos.HojaLeida
import com.gartadex.TiendaAppSaaS.core.archivos.LibroLeido

/**
 * Libro de muestra con el estilo de reporte de otros sistemas: dos filas de título, fila de
 * encabezados, filas de productos, una fila vacía y fila final de totales.
 */
object EjemploImportacion {

    /**
     * Plain text cell that passes only the value, so the numero flag keeps the CeldaLeida default.
     */
    private fun texto(valor: String) = CeldaLeida(valor)
    /**
     * Marks the cell as read numeric while still passing its value as a string. The rows use it
     * for stock and for the A-101 barcode, so the barcode column arrives both as a number and as
     * text.
     */
    private fun numero(valor: String) = CeldaLeida(valor, numero = true)

    /**
     * As a getter, each access builds a new LibroLeido around the same filas list and reads filas
     * only after the object has been initialized. Turning it into an initialized val declared here
     * would read filas before its initializer has run.
     */
    val libro: LibroLeido
        get() = LibroLeido(
            archivo = "Ejemplo: reporte de otro sistema",
            hojas = listOf(HojaLeida("Inventario", filas)),
        )

    /**
     * Every row lists eight cells in header order, then the map trims trailing empty cells, so the
     * rows arrive with different lengths. The first title row keeps one cell, the blank row
     * becomes an empty list and the totals row keeps two cells ("" and "TOTAL"). Empty cells
     * followed by a filled one stay: D-401 keeps its blank stock because supplier and location
     * come after it.
     */
    private val filas: List<List<CeldaLeida>> = listOf(
        // Rótulo del reporte.
        listOf(
            texto("Reporte de inventario valorizado"), texto(""), texto(""), texto(""),
            texto(""), texto(""), texto(""), texto(""),
        ),
        // Segundo rótulo.
        listOf(texto("Generado 15/11/2026"), texto(""), texto(""), texto(""), texto(""), texto(""), texto(""), texto("")),
        // Encabezados de columna.
        listOf(
            texto("COD"), texto("DESCRIPCION"), texto("CODIGO BARRA"),
            texto("P.COSTO"), texto("P.VENTA"), texto("EXIST."), texto("PROVEEDOR"), texto("UBICACION"),
        ),
        listOf(texto("a-101"), texto("Coca Cola 600 ml"), numero("7501055300075"), texto("Q 5.25"), texto("Q 7.00"), numero("48"), texto("Distribuidora Central"), texto("P1")),
        listOf(texto("A-102"), texto("Coca Cola 2.5 L"), texto("7501055363056"), texto("14.10"), texto("18.00"), numero("12"), texto("Distribuidora Central"), texto("P1")),
        listOf(texto("A-103"), texto("Pepsi 600 ml"), texto("7501031311309"), texto("4.80"), texto("6.50"), numero("30"), texto("Distribuidora Central"), texto("P1")),
        listOf(texto("B-201"), texto("Galleta Chiky"), texto("7411000300417"), texto("1,10"), texto("1,50"), numero("120"), texto("Galletera"), texto("P2")),
        listOf(texto("B-202"), texto("Galleta María"), texto("7411000301162"), texto("0.95"), texto("1.25"), numero("96"), texto("Galletera"), texto("P2")),
        listOf(texto("B-203"), texto("galleta chiky"), texto("7411000300417"), texto("1.10"), texto("1.50"), numero("10"), texto("Galletera"), texto("P2")), // mismo código de barras que B-201
        listOf(texto("C-301"), texto("Azúcar libra"), texto(""), texto("4.10"), texto("5.00"), numero("35.5"), texto("Mayoreo El Sol"), texto("B1")),
        listOf(texto("C-302"), texto("Arroz libra"), texto(""), texto("4.60"), texto("6.00"), numero("40"), texto("Mayoreo El Sol"), texto("B1")),
        listOf(texto("C-303"), texto("Frijol negro libra"), texto(""), texto("6.20"), texto("8.00"), numero("22"), texto("Mayoreo El Sol"), texto("B1")),
        listOf(texto("12"), texto("Sal de mesa 500 g"), texto("7401005900128"), texto("1.80"), texto("2.50"), numero("18"), texto("Mayoreo El Sol"), texto("B1")), // código solo numérico
        listOf(texto("D-401"), texto("Jabón Rosa Venus"), texto("0742832101012"), texto("6.80"), texto("9.00"), texto(""), texto("Higiene SA"), texto("P4")), // sin existencia
        listOf(texto("D-402"), texto("Detergente 1 kg"), texto("7501199414010"), texto("17.50"), texto("22.00"), numero("8"), texto("Higiene SA"), texto("P4")),
        listOf(texto("D-403"), texto("Cloro 1 L"), texto("7.50106E+12"), texto("7.20"), texto("9.50"), numero("14"), texto("Higiene SA"), texto("P4")), // código de barras en notación científica
        listOf(texto("E-501"), texto("Bolsa de hielo"), texto(""), texto(""), texto("10.00"), numero("0"), texto(""), texto("C1")), // sin código de barras y sin precio de costo
        listOf(texto("E-502"), texto("Agua pura 600 ml"), texto("7401002600014"), texto("2.10"), texto(""), numero("24"), texto("Aguas del Valle"), texto("C1")),
        listOf(texto("E-503"), texto("Tortrix limón"), texto("7401000430019"), texto("1.20"), texto("1.00"), numero("60"), texto("Snacks GT"), texto("P3")),
        listOf(texto("E-504"), texto("Chicle menta"), texto(""), texto(""), texto("0.25"), numero("200"), texto("Snacks GT"), texto("P3")),
        listOf(texto("F-601"), texto("Pila AA par"), texto("7501031338016"), texto("6.00"), texto("9.00"), numero("15"), texto("Electro"), texto("V1")),
        listOf(texto("F-602"), texto("Foco LED 9 W"), texto(""), texto("11.50"), texto("16.00"), numero("9"), texto("Electro"), texto("V1")),
        listOf(texto("F-603"), texto("Cinta de aislar"), texto(""), texto("5.00"), texto("7.50"), numero("12"), texto("Electro"), texto("V1")),
        // Fila vacía.
        listOf(texto(""), texto(""), texto(""), texto(""), texto(""), texto(""), texto(""), texto("")),
        // Fila final de totales.
        listOf(texto(""), texto("TOTAL"), texto(""), texto(""), texto(""), texto(""), texto(""), texto("")),
    ).map { fila -> fila.dropLastWhile { it.texto.isEmpty() } } // quita las celdas vacías del final de cada fila
}
