/*
 * Computes Reed-Solomon error-correction codewords and writes them into the tail of the same
 * array. The generator polynomial of each degree is built once and cached: degree d is the degree
 * d-1 generator multiplied by the factor x + exp(d-1+generatorBase). In this field addition and
 * subtraction coincide, so the coefficients {1, a} stand for x - a. encode shifts the data up by
 * ecBytes places, divides by the generator, and copies the remainder into the last ecBytes slots.
 */
package com.selnotec.main.view.addStaff.QrUtil;

import java.util.ArrayList;
import java.util.List;

final class ReedSolomonEncoder {
    private final GenericGF galoisField;
    /**
     * Index d holds the generator of degree d; index 0 is the constant 1, so the list is never
     * empty and get(size - 1) in buildGenerator always has an element to extend.
     */
    private final List<GenericGFPoly> cachedGenerators;

    public ReedSolomonEncoder(GenericGF galoisField) {
        this.galoisField = galoisField;
        this.cachedGenerators = new ArrayList<GenericGFPoly>();
        this.cachedGenerators.add(new GenericGFPoly(galoisField, new int[]{1}));
    }

    /**
     * Extends the cache only as far as it needs to, reusing every degree built so far. A request
     * for degree 10 after degree 7 computes only degrees 8, 9 and 10.
     */
    private GenericGFPoly buildGenerator(int degree) {
        if (degree >= this.cachedGenerators.size()) {
            GenericGFPoly lastGenerator = this.cachedGenerators.get(this.cachedGenerators.size() - 1);
            for (int d = this.cachedGenerators.size(); d <= degree; d++) {
                lastGenerator = lastGenerator.multiply(new GenericGFPoly(this.galoisField, new int[]{1, this.galoisField.exp(d - 1 + this.galoisField.getGeneratorBase())}));
                this.cachedGenerators.add(lastGenerator);
            }
        }
        return this.cachedGenerators.get(degree);
    }

    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        GenericGFPoly generator = buildGenerator(ecBytes);
        int[] info = new int[dataBytes];
        System.arraycopy(toEncode, 0, info, 0, dataBytes);
        GenericGFPoly qr = new GenericGFPoly(this.galoisField, info).multiplyByMonomial(ecBytes, 1).divide(generator)[1];
        int[] coefficients = qr.getCoefficients();
        // Leading zero coefficients of the remainder are not stored, so it can be shorter than
        // ecBytes. With ecBytes 3 and a 2-coefficient remainder, delta is 1: one zero is written
        // at dataBytes and the two coefficients follow it.
        int delta = ecBytes - coefficients.length;
        for (int i = 0; i < delta; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(coefficients, 0, toEncode, dataBytes + delta, coefficients.length);
    }
}
