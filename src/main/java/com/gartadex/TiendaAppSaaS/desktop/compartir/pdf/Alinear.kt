package com.gartadex.TiendaAppSaaS.desktop.compartir.pdf

/** Alineación horizontal del texto respecto a la x dada. */
enum class Alinear { IZQ, CENTRO, DER }
