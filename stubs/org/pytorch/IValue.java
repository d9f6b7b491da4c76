// Stand-in for PyTorch Mobile's org.pytorch.IValue (pytorch_android): holds a tensor only.
package org.pytorch;

public class IValue {

    private final Tensor tensor;

    private IValue(Tensor tensor) {
        this.tensor = tensor;
    }

    public static IValue from(Tensor tensor) {
        return new IValue(tensor);
    }

    public Tensor toTensor() {
        return tensor;
    }
}
