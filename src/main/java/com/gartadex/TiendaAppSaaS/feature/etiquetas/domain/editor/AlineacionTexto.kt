/*
 * Defines the three horizontal text alignments a label element's text can use.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor

enum class AlineacionTexto { IZQUIERDA, CENTRO, DERECHA }
